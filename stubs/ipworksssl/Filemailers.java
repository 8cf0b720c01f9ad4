// Stand-in for ipworksssl.Filemailers (an SMTP client that sends a message with file attachments):
// called members only, handing on to Jakarta Mail (Angus Mail).
package ipworksssl;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Filemailers {
    private final List<FilemailersEventListener> listeners = new ArrayList<>();
    private final List<String> attachments = new ArrayList<>();
    private String mailServer, user, password, sendTo, from, subject, messageText, replyTo;
    private int mailPort = 25, sslStartMode = 3, timeout = 60;
    private volatile Transport transport;

    /**
     * Auth mechanism, message id and config settings are ignored in this stub; IP*Works applies
     * them.
     */
    public void setAuthMechanism(int mechanism) {}
    public void setMessageId(String id) {}
    public void config(String setting) {}
    public void setMailServer(String host) { mailServer = host; }
    public void setUser(String user) { this.user = user; }
    public void setPassword(String password) { this.password = password; }
    public void setSendTo(String to) { sendTo = to; }
    public void setFrom(String from) { this.from = from; }
    public void setSubject(String subject) { this.subject = subject; }
    public void setMessageText(String text) { messageText = text; }
    public void setReplyTo(String replyTo) { this.replyTo = replyTo; }
    /** 2: STARTTLS required; 3: plain. */
    public void setSSLStartMode(int mode) { sslStartMode = mode; }
    public void setMailPort(int port) { mailPort = port; }
    public int getMailPort() { return mailPort; }
    public void setTimeout(int seconds) { timeout = seconds; }
    public void addAttachment(String path) { attachments.add(path); }
    public void addFilemailersEventListener(FilemailersEventListener l) { listeners.add(l); }
    public void removeFilemailersEventListener(FilemailersEventListener l) { listeners.remove(l); }

    public void send() throws IPWorksSSLException {
        Properties p = new Properties();
        p.put("mail.smtp.host", mailServer);
        p.put("mail.smtp.port", String.valueOf(mailPort));
        p.put("mail.smtp.connectiontimeout", String.valueOf(timeout * 1000));
        p.put("mail.smtp.timeout", String.valueOf(timeout * 1000));
        boolean auth = user != null && user.length() > 0;
        p.put("mail.smtp.auth", String.valueOf(auth));
        // Every mode but 2 sends in plain here; IP*Works also does implicit TLS (1) and automatic
        // (0).
        if (sslStartMode == 2) p.put("mail.smtp.starttls.required", "true");
        if (sslStartMode == 2) p.put("mail.smtp.starttls.enable", "true");
        try {
            MimeMessage m = new MimeMessage(Session.getInstance(p));
            if (from != null && from.length() > 0) m.setFrom(new InternetAddress(from));
            m.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(sendTo));
            if (replyTo != null && replyTo.length() > 0) m.setReplyTo(InternetAddress.parse(replyTo));
            m.setSubject(subject);
            MimeMultipart body = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(messageText == null ? "" : messageText);
            body.addBodyPart(text);
            for (String path : attachments) {
                MimeBodyPart part = new MimeBodyPart();
                part.attachFile(new File(path));
                body.addBodyPart(part);
            }
            m.setContent(body);
            m.saveChanges();
            ByteArrayOutputStream size = new ByteArrayOutputStream();
            m.writeTo(size);
            transport = m.getSession().getTransport("smtp");
            transport.connect(mailServer, mailPort, auth ? user : null, auth ? password : null);
            // Connection status, PITrail, SSL and error events never fire here, unlike in
            // IP*Works.
            for (FilemailersEventListener l : listeners) l.startTransfer(new FilemailersStartTransferEvent(this));
            transport.sendMessage(m, m.getAllRecipients());
            FilemailersTransferEvent sent = new FilemailersTransferEvent(this);
            sent.bytesTransferred = size.size();
            for (FilemailersEventListener l : listeners) l.transfer(sent);
            for (FilemailersEventListener l : listeners) l.endTransfer(new FilemailersEndTransferEvent(this));
        } catch (MessagingException | IOException e) {
            throw new IPWorksSSLException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    public void interrupt() throws IPWorksSSLException { disconnect(); }

    public void disconnect() {
        Transport t = transport;
        transport = null;
        try {
            if (t != null) t.close();
        } catch (MessagingException e) {
            // already closed
        }
    }
}
