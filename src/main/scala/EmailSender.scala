/*
 * Builds an Apache Commons Email message from a Mail value and sends it over SMTP with SSL, taking
 * the host and credentials from system properties. The inner send object picks a plain or
 * multipart email, adds recipients, then configures the connection before sending. main sends one
 * test message stamped with the current time.
 */
import org.apache.commons.mail._
import java.io.File
import java.util.{Calendar, Date}
import java.text.SimpleDateFormat

object EmailSender{
  case class Mail(from: (String,String), to: Seq[String], cc: Seq[String] = Seq.empty, bcc: Seq[String] = Seq.empty,
                 subject: String, message: String, richMessage: Option[String] = None, attachment: Option[File] = None)

  object send {
    def send(mail: Mail): Unit = {
      val commonsMail: Email = {
        // setMsg throws EmailException on an empty message, before any recipient is added.
        val format = if (mail.richMessage.isEmpty && mail.attachment.isEmpty) new SimpleEmail().setMsg(mail.message) else {
          // HtmlEmail is chosen whenever HTML text or an attachment is present, and the plain
          // message becomes its text alternative.
          val multi = new HtmlEmail().setTextMsg(mail.message)
          mail.richMessage foreach (x => multi.setHtmlMsg(x))
          mail.attachment foreach (x => multi.attach(x))
          multi
        }
        mail.to foreach (x => format.addTo(x))
        mail.cc foreach (x => format.addCc(x))
        mail.bcc foreach (x => format.addBcc(x))
        format
      }
      commonsMail.setHostName("smtp.googlemail.com")
      // The default host is set first, so a mail.smtp.host property, when present, replaces it.
      sys.props.get("mail.smtp.host") foreach (x => commonsMail.setHostName(x))
      // sys.props(key) throws NoSuchElementException when the user or password property is unset,
      // so sending stops before any connection.
      commonsMail.setAuthentication(sys.props("mail.smtp.user"), sys.props("mail.smtp.password"))
      commonsMail.setSSLOnConnect(true)
      // Port 465 pairs with setSSLOnConnect: TLS starts at connect, not through STARTTLS.
      commonsMail.setSmtpPort(465)
      // from._1 is the address and from._2 the display name. send() throws EmailException on
      // failure, and nothing here catches it.
      commonsMail.setFrom(mail.from._1, mail.from._2).setSubject(mail.subject).send()
    }}

  def main(args: Array[String]){

    val now:Date = Calendar.getInstance().getTime
    // The y pattern prints the full year after day and month.
    val dateFormat= new SimpleDateFormat("dd-MM-y");
    val hourFormat= new SimpleDateFormat("HH");
    val minuteFormat= new SimpleDateFormat("mm");
    val currentDateAsString= dateFormat.format(now)
    val currentHourAsString= hourFormat.format(now)
    val currentMinuteAsString= minuteFormat.format(now)

    val sender = EmailSender.send
    val from = "sender@mail.example" -> "EmailSender"
    val to = Seq("sender@mail.example")
    val subject = "Test Message from EmailSender"
    val message="This is a text message with the purpose to test the scheduler TickTock. This email was sent at "+currentHourAsString+":"+currentMinuteAsString+" on the "+ currentDateAsString
    sender.send(Mail(from = from, to = to, subject = subject, message = message))
  }
}
