/*
 * Loads an external analysis SDK jar through a static URLClassLoader and produces graph readers
 * and an analyzer discoverer from it. The loader is created lazily from jars/DiNA.jar on first
 * use. reloadSDK swaps it for that default jar or for jars/DiNA-<id>.jar, then closes the old one.
 * Readers are chosen by class name, loaded through the current loader and built with their
 * no-argument constructor. Because the loader field is static, every caller gets classes from
 * whichever SDK jar was loaded last.
 */
package hu.calberia.graphanalyzer.support;

import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.vo.GraphUploadFormat;
import hu.calberia.inf.dina.commons.analysis.GraphAnalyzerDiscoverer;
import hu.calberia.inf.dina.commons.reader.FileGraphReader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DinaSupport {

	private static final Logger log = LoggerFactory.getLogger(DinaSupport.class);

	/**
	 * Null until the first getLoader or reloadSDK call; it is reassigned only in loadSDK.
	 */
	private static URLClassLoader loader;

	public static FileGraphReader getGraphReaderForFileFormat(final GraphUploadFormat format) {
		try {
			StringBuilder nameBuilder = new StringBuilder("hu.calberia.inf.dina.");
			// GML maps to the GML reader, and every other format, CSV included, falls back to the
			// vertex-pair reader.
			switch (format) {
				case GML:
					nameBuilder.append("GMLGraphReader");
					break;
				default:
					nameBuilder.append("VertexPairGraphReader");
			}
			// Passing false defers static initialization of the class until it is instantiated.
			Class<?> clazz = Class.forName(nameBuilder.toString(), false, getLoader());
			return (FileGraphReader) createInstance(clazz);
		} catch (MalformedURLException | ClassNotFoundException e) {
			throw new GraphAnalyzerException("Invalid DiNA SDK found");
		}
	}

	public static GraphAnalyzerDiscoverer getGraphAnalyzerDiscoverer() {
		try {
			GraphAnalyzerSupport graphAnalyzerSupport = new GraphAnalyzerSupport();
			graphAnalyzerSupport.init(getLoader());
			return graphAnalyzerSupport;
		} catch (MalformedURLException e) {
			throw new GraphAnalyzerException("Invalid DiNA SDK found");
		}
	}

	public static void reloadSDK() {
		reloadSDK(null);
	}

	public static void reloadSDK(final Long id) {
		try {
			// The old loader is closed only once the new one is loaded, so a missing jar leaves it
			// in use.
			final URLClassLoader previous = loader;
			// A null id reloads the default jar; for example, id 7 loads jars/DiNA-7.jar.
			if (id == null) loadSDK();
			else loadSDK("DiNA-" + id);
			clearSDK(previous);
			log.debug("SDK reloaded with new version");
		} catch (IOException e) {
			log.error(ExceptionUtils.getStackTrace(e));
			throw new GraphAnalyzerException("Invalid DiNA SDK found");
		}
	}

	private static URLClassLoader getLoader() throws MalformedURLException {
		if (loader == null) loadSDK();
		return loader;
	}

	private static void clearSDK(final URLClassLoader previous) throws IOException {
		if (previous != null) previous.close();
	}

	private static void loadSDK() throws MalformedURLException {
		loadSDK("DiNA");
	}

	private static void loadSDK(final String fileName) throws MalformedURLException {
		// The relative path is resolved against the process working directory.
		loader = loadLibrary(Paths.get("jars/" + fileName + ".jar").toFile());
	}

	private static URLClassLoader loadLibrary(final File file) throws MalformedURLException {
		if (file.exists()) {
			URL url = file.toURI().toURL();
			// The parent is the loader of FileGraphReader, so SDK classes share that interface
			// type and the cast in getGraphReaderForFileFormat succeeds.
			return new URLClassLoader(new URL[] { url }, FileGraphReader.class.getClassLoader());
		} else throw new GraphAnalyzerException("Specified SDK version does not exist");
	}

	// Instantiates the class through its no-argument constructor
	private static Object createInstance(final Class<?> clazz) {
		// Only a declared constructor with zero parameters is used, and a class without one ends
		// in a bare RuntimeException.
		return Stream.of(clazz.getDeclaredConstructors())
				.filter(constructor -> constructor.getParameterCount() == 0)
				.findFirst()
				.map(constructor -> {
					try {
						return constructor.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning null empties the Optional, so a failed construction also ends in
					// the RuntimeException below, after its stack trace is printed.
					return null;
				})
				.orElseThrow(RuntimeException::new);
	}

}
