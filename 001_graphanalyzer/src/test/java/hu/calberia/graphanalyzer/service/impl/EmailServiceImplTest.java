/*
 * Starts the full Spring context with the mail port set to 3025, the SMTP port of GreenMail's
 * ServerSetupTest, so EmailService.send() delivers to the in-process server. It then checks the
 * subject, sender, recipient and body of the single message received.
 */
package hu.calberia.graphanalyzer.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import hu.calberia.graphanalyzer.service.EmailService;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A local SMTP server (GreenMail) stands in for the mail host of the settings.
 */
@SpringBootTest(properties = "spring.mail.port=3025")
class EmailServiceImplTest {

    @RegisterExtension
    static final GreenMailExtension SMTP = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    private EmailService emailService;

    @Test
    void sendDeliversTheTestMessageThroughTheConfiguredServer() throws Exception {
        emailService.send();

        // Delivery may finish after send returns, so the test waits up to 10000 ms for one
        // message; a timeout returns false and fails the test.
        assertThat(SMTP.waitForIncomingEmail(10000, 1)).isTrue();
        MimeMessage message = SMTP.getReceivedMessages()[0];
        assertThat(message.getSubject()).isEqualTo("Test Subject");
        // Sender and recipient are both expected to carry the same configured address.
        assertThat(message.getFrom()[0].toString()).contains("sender@mail.example");
        assertThat(message.getAllRecipients()[0].toString()).contains("sender@mail.example");
        // The body is trimmed because the received text may end with a line break.
        assertThat(GreenMailUtil.getBody(message).trim()).isEqualTo("Test email text.");
    }
}
