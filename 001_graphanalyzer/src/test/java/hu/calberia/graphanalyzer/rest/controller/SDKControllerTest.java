/*
 * Drives the SDK endpoints end to end through MockMvc: uploading jar versions, listing them,
 * loading one, marking one original, removing and clearing versions, and downloading the
 * standalone zip. setUp builds a copy of the packaged jar whose analyzer registration names only
 * the TARJAN class, so the algorithm list shows which jar is active: TARJAN alone means the copy,
 * SIMPLE_STATISTICS plus TARJAN means the full jar. The tests share the jars folder and the SDK
 * loaded in the running application, and the after-each step puts both back. upload finds the new
 * version by taking the highest id.
 */
package hu.calberia.graphanalyzer.rest.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import hu.calberia.graphanalyzer.ApiTestSupport;
import hu.calberia.graphanalyzer.entity.BaseEntity;
import hu.calberia.graphanalyzer.entity.SdkVersion;
import hu.calberia.graphanalyzer.repository.SdkRepository;
import hu.calberia.graphanalyzer.service.rewrite.RunningAnalysisProcessHolderRewrite;
import hu.calberia.graphanalyzer.support.DinaSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Each test starts and ends with no stored version and the packaged jars/DiNA.jar loaded.
 */
class SDKControllerTest extends ApiTestSupport {

    /**
     * Relative to the working directory of the test run; uploads land here as DiNA-<id>.jar and
     * the packaged jar is DiNA.jar, as the assertions below check.
     */
    private static final Path JARS = Paths.get("jars");
    /**
     * ServiceLoader registration for the GraphAnalyzer interface, read as one implementation class
     * name per line; withServices rewrites this entry to change which analyzers a jar offers.
     */
    private static final String SERVICES = "META-INF/services/hu.calberia.inf.dina.commons.analysis.GraphAnalyzer";

    @Autowired
    private SdkRepository sdkRepository;

    @Autowired
    private RunningAnalysisProcessHolderRewrite runningAnalysisProcessHolder;

    /**
     * Read once per test and used for two things: uploading the full jar as a version, and writing
     * DiNA.jar back after the test.
     */
    private byte[] packaged;
    /**
     * Same entries as the packaged jar, but its service file lists only the TARJAN analyzer class.
     */
    private byte[] tarjanOnly;
    /**
     * Admin token fetched once per test and passed to every call that needs admin rights.
     */
    private String admin;

    @BeforeEach
    void setUp() throws Exception {
        packaged = Files.readAllBytes(JARS.resolve("DiNA.jar"));
        // The trailing newline ends the only line of the service file.
        tarjanOnly = withServices(packaged, "hu.calberia.inf.dina.TarjanAnalyzer\n");
        admin = token(ADMIN, ADMIN_PASSWORD);
    }

    @AfterEach
    void restorePackagedSdk() throws IOException {
        // Drops every version row. The glob "DiNA-*.jar" then matches only numbered uploads such
        // as DiNA-3.jar, never DiNA.jar itself, because the glob requires the hyphen.
        sdkRepository.deleteAll();
        try (DirectoryStream<Path> versions = Files.newDirectoryStream(JARS, "DiNA-*.jar")) {
            for (Path version : versions) {
                Files.delete(version);
            }
        }
        // Undoes any set-original call, which copies a version's bytes over DiNA.jar.
        Files.write(JARS.resolve("DiNA.jar"), packaged);
        // Without the reload, the next test would start with whichever version this test left
        // loaded, and its algorithm list checks would fail.
        DinaSupport.reloadSDK();
    }

    @Test
    void uploadStoresTheVersionAndLoadsIt() throws Exception {
        // An upload is loaded at once, so only TARJAN is listed right after it.
        long id = upload(tarjanOnly);
        assertThat(JARS.resolve("DiNA-" + id + ".jar")).hasBinaryContent(tarjanOnly);
        expectAlgorithms("TARJAN");

        // The second upload replaces the loaded version, which brings SIMPLE_STATISTICS back.
        upload(packaged);
        expectAlgorithms("SIMPLE_STATISTICS", "TARJAN");
        // A non-admin upload is refused and stores nothing, so the count stays at the two admin
        // uploads.
        call(multipart("/rest/sdk/upload").file(new MockMultipartFile("file", packaged)), newUser("sdk@example.org"))
                .andExpect(jsonPath("$.errorMessage").value("Access is denied"));
        assertThat(sdkRepository.count()).isEqualTo(2);
    }

    @Test
    void listIsHeadedByThePackagedEntryWhileNoVersionIsOriginal() throws Exception {
        // With one upload and no version marked original, two entries come back: the Packaged
        // entry with id 0, shown as original but not loaded, and then the upload, which holds the
        // loaded mark.
        upload(tarjanOnly);
        call(get("/rest/sdk/list"), admin)
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].id").value(0))
                .andExpect(jsonPath("$.data[0].name").value("Packaged"))
                .andExpect(jsonPath("$.data[0].original").value(true))
                .andExpect(jsonPath("$.data[0].loaded").value(false))
                .andExpect(jsonPath("$.data[1].name").value("DiNA-new.jar"))
                .andExpect(jsonPath("$.data[1].createdAt").isNotEmpty())
                .andExpect(jsonPath("$.data[1].uploader").value(ADMIN))
                .andExpect(jsonPath("$.data[1].original").value(false))
                .andExpect(jsonPath("$.data[1].loaded").value(true));
    }

    @Test
    void loadMovesTheLoadedMarkAndZeroGoesBackToThePackagedJar() throws Exception {
        long tarjan = upload(tarjanOnly);
        upload(packaged);

        // Loading an older version moves the loaded mark to it alone.
        call(put("/rest/sdk/" + tarjan), admin).andExpect(jsonPath("$.status").value("OK"));
        expectAlgorithms("TARJAN");
        assertThat(sdkRepository.findAll()).filteredOn(SdkVersion::getIsLoaded).extracting(BaseEntity::getId)
                .containsExactly(tarjan);

        // Id 0 loads the packaged jar again and leaves no version marked as loaded.
        call(put("/rest/sdk/0"), admin);
        expectAlgorithms("SIMPLE_STATISTICS", "TARJAN");
        assertThat(sdkRepository.findAll()).noneMatch(SdkVersion::getIsLoaded);

        // a version whose jar is missing leaves the loaded one in use and new analyses allowed
        call(put("/rest/sdk/999"), admin).andExpect(jsonPath("$.status").value("FAILED"));
        expectAlgorithms("SIMPLE_STATISTICS", "TARJAN");
        // A failed load must not leave the holder blocking new analyses.
        assertThat(runningAnalysisProcessHolder.isProcessAllowedToStart()).isTrue();
    }

    @Test
    void setOriginalCopiesTheVersionOverTheJarAndReloadsWhenNoneIsLoaded() throws Exception {
        long tarjan = upload(tarjanOnly);
        // Returning to id 0 first means no version is loaded when the version is set original,
        // which is the case this test names.
        call(put("/rest/sdk/0"), admin);

        // Setting a version original copies its bytes over DiNA.jar, reloads the SDK and marks
        // that version loaded.
        call(put("/rest/sdk/" + tarjan + "/original"), admin).andExpect(jsonPath("$.status").value("OK"));
        assertThat(JARS.resolve("DiNA.jar")).hasBinaryContent(tarjanOnly);
        expectAlgorithms("TARJAN");
        assertThat(sdkRepository.findById(tarjan).orElseThrow().getIsLoaded()).isTrue();
        // The filter selects entries with id 0; once a version is original, the Packaged entry is
        // no longer listed.
        call(get("/rest/sdk/list"), admin).andExpect(jsonPath("$.data[?(@.id == 0)]").isEmpty());

        long full = upload(packaged);
        // A second set-original moves the flag, so only the new version stays original and
        // DiNA.jar holds its bytes.
        call(put("/rest/sdk/" + full + "/original"), admin);
        assertThat(JARS.resolve("DiNA.jar")).hasBinaryContent(packaged);
        assertThat(sdkRepository.findAll()).filteredOn(SdkVersion::getIsOriginal).extracting(BaseEntity::getId)
                .containsExactly(full);
    }

    @Test
    void removeAndClearKeepTheLoadedAndTheOriginalVersion() throws Exception {
        long removed = upload(tarjanOnly);
        long original = upload(tarjanOnly);
        long cleared = upload(tarjanOnly);
        // The last upload is the loaded one from here on, and the set-original call below makes
        // the second upload the original one.
        long loaded = upload(packaged);
        call(put("/rest/sdk/" + original + "/original"), admin);

        // The request names the original and the loaded version too, but only the plain version is
        // deleted; the other two are kept without a failed status check.
        call(post("/rest/sdk/remove").contentType(MediaType.APPLICATION_JSON)
                .content("[" + removed + "," + original + "," + loaded + "]"), admin);
        assertThat(sdkRepository.findAll()).extracting(BaseEntity::getId).containsExactlyInAnyOrder(original, cleared, loaded);
        // Removing a version deletes its jar file along with its row.
        assertThat(JARS.resolve("DiNA-" + removed + ".jar")).doesNotExist();

        // Clear deletes every version except the loaded one and the original one, files included.
        call(post("/rest/sdk/clear"), admin);
        assertThat(sdkRepository.findAll()).extracting(BaseEntity::getId).containsExactlyInAnyOrder(original, loaded);
        assertThat(JARS.resolve("DiNA-" + cleared + ".jar")).doesNotExist();
        assertThat(JARS.resolve("DiNA-" + loaded + ".jar")).exists();
    }

    @Test
    void standaloneDownloadIsAZipOfTheOriginalJar() throws Exception {
        // The endpoint answers asynchronously. The first perform only starts the request, and
        // asyncDispatch fetches the finished response, whose body is then read.
        MvcResult started = mockMvc.perform(get("/rest/download/standalone")).andReturn();
        byte[] zip = mockMvc.perform(asyncDispatch(started))
                .andExpect(header().string("Content-Disposition", containsString("filename=\"DiNA.zip\"")))
                .andReturn().getResponse().getContentAsByteArray();

        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // The zip's first entry is DiNA.jar holding the packaged bytes, which the after-each
            // step makes sure are in place.
            assertThat(entries.getNextEntry().getName()).isEqualTo("DiNA.jar");
            assertThat(entries.readAllBytes()).isEqualTo(packaged);
        }
    }

    /** Uploads a jar as the admin and answers the new version's id. */
    private long upload(final byte[] jar) throws Exception {
        // The original file name given here is what the list shows as the version's name; a null
        // content type is accepted.
        call(multipart("/rest/sdk/upload").file(new MockMultipartFile("file", "DiNA-new.jar", null, jar)), admin)
                .andExpect(jsonPath("$.status").value("OK"));
        // This relies on the new row having the highest id. It throws if the repository is empty
        // after the upload.
        return sdkRepository.findAll().stream().map(BaseEntity::getId).max(Comparator.naturalOrder()).orElseThrow();
    }

    private void expectAlgorithms(final String... names) throws Exception {
        // containsInAnyOrder needs exactly these names, so a missing or extra analyzer fails while
        // order does not matter.
        call(get("/rest/algorithm/list"), admin).andExpect(jsonPath("$.data[*].name", containsInAnyOrder(names)));
    }

    /** The jar with its list of analyzers replaced. */
    private static byte[] withServices(final byte[] jar, final String services) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar));
             ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Copies every entry by name. in.readAllBytes reads only the data of the current
            // entry.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // A fresh ZipEntry carries only the name, so the output stream works out size and
                // checksum for the new content; the read entry's recorded values would not fit the
                // replaced service file.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals(SERVICES) ? services.getBytes() : in.readAllBytes());
            }
        }
        // Read after the try block, because closing the output stream is what writes the zip's
        // central directory; bytes taken earlier would form an incomplete zip.
        return bytes.toByteArray();
    }
}
