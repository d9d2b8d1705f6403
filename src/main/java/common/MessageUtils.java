/*
 * Builds the quoted form of a message for inserting into another item: From, To and Sent lines
 * when present, a Subject line and a blank line, then the text. In HTML mode, values are escaped
 * and line breaks become "<br>".
 */
package common;

import com.uvc.data.MessageRecipientData;
import com.uvc.html.text.HtmlEscaper;
import com.uvc.mail.MailMessage;

import java.text.DateFormat;
import java.util.Date;

public final class MessageUtils
{
  private MessageUtils() {}
  
  /** The text of a message as it is quoted into another item: the header lines, then the text. */
  public static String formatBody(MailMessage message, Date sent, String text, boolean html)
  {
    String newline = html ? "<br>" : "\n";
    StringBuilder body = new StringBuilder();
    if ((message.getFrom() != null) && (message.getFrom().length > 0)) {
      body.append("From: ").append(html ? HtmlEscaper.escape(recipients(message.getFrom())) : recipients(message.getFrom())).append(newline);
    }
    if ((message.getRecipients() != null) && (message.getRecipients().length > 0)) {
      body.append("To: ").append(html ? HtmlEscaper.escape(recipients(message.getRecipients())) : recipients(message.getRecipients())).append(newline);
    }
    if (sent != null) {
      body.append("Sent: ").append(DateFormat.getDateTimeInstance().format(sent)).append(newline);
    }
    // In plain text a null subject becomes empty; in HTML the subject is passed to the escaper as
    // it is.
    body.append("Subject: ").append(html ? HtmlEscaper.escape(message.getSubject()) : message.getSubject() == null ? "" : message.getSubject()).append(newline).append(newline);
    if (text != null) {
      // The text is escaped before its newlines become "<br>", so the tags inserted here are not
      // escaped.
      body.append(html ? HtmlEscaper.escape(text).replace("\n", "<br>") : text);
    }
    return body.toString();
  }
  
  /**
   * The addresses are joined with "; ", and names are not used.
   */
  private static String recipients(MessageRecipientData[] list)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < list.length; i++)
    {
      if (i > 0) {
        text.append("; ");
      }
      text.append(list[i].getAddress());
    }
    return text.toString();
  }
}
