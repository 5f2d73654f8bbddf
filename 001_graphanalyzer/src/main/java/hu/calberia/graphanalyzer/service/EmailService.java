/*
 * Contract with one argument-free send operation; EmailServiceImpl sends a fixed message
 * asynchronously.
 */
package hu.calberia.graphanalyzer.service;

public interface EmailService {

    void send();
}
