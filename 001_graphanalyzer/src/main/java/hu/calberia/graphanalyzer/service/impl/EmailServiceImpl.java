/*
 * Builds one fixed plain-text message with hard-coded sender, recipient, subject and body, and
 * hands it to the injected JavaMailSender.
 */
package hu.calberia.graphanalyzer.service.impl;

import hu.calberia.graphanalyzer.service.EmailService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class EmailServiceImpl implements EmailService {

    @Autowired
    public JavaMailSender emailSender;

    @Override
    @Async
    public void send() {
        SimpleMailMessage email = new SimpleMailMessage();
        email.setFrom("sender@mail.example <sender@mail.example>");
        email.setTo("sender@mail.example <sender@mail.example>");
        email.setSubject("Test Subject");
        email.setText("Test email text.");
        emailSender.send(email);
    }
}
