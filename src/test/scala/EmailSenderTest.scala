import com.icegreen.greenmail.util.{GreenMail, GreenMailUtil, ServerSetup}
import org.apache.commons.mail.EmailException
import org.junit.Assert._
import org.junit.{After, Before, Test}
import EmailSender.Mail

class EmailSenderTest {
  val server = new GreenMail(new ServerSetup(465, "127.0.0.1", "smtps"))
  val from = "sender@mail.example" -> "EmailSender"

  @Before def start(): Unit = {
    sys.props ++= Seq("mail.smtp.host" -> "127.0.0.1", "mail.smtp.ssl.trust" -> "127.0.0.1",
      "mail.smtp.user" -> from._1, "mail.smtp.password" -> "secret")
    server.setUser(from._1, "secret")
    server.start()
  }

  @After def stop(): Unit = server.stop()

  @Test def main(): Unit = {
    EmailSender.main(Array())
    // The pattern throws a MatchError unless exactly one message arrived.
    val Array(m) = server.getReceivedMessages
    assertEquals("sender@mail.example Test Message from EmailSender EmailSender <sender@mail.example>",
      s"${m.getAllRecipients.mkString} ${m.getSubject} ${m.getFrom.mkString}")
  }

  @Test def toCcAndBcc(): Unit = {
    val all = Seq("to@mail.example", "cc@mail.example", "bcc@mail.example")
    EmailSender.send.send(Mail(from, all.take(1), all.slice(1, 2), all.drop(2), subject = "s", message = "m"))
    // Each address, including the Bcc one, must have exactly one delivered message.
    for (x <- all) assertEquals(x, 1, server.findReceivedMessages(_.getEmail == x, _ => true).count)
  }

  @Test def emptyMessageSendsNothing(): Unit = {
    // An empty plain-text body must throw EmailException and leave the server with nothing
    // delivered.
    assertThrows(classOf[EmailException], () => EmailSender.send.send(Mail(from, Seq("a@b.c"), subject = "s", message = "")))
    assertEquals(0, server.getReceivedMessages.length)
  }

  @Test def richMessageWithAttachment(): Unit = {
    val file = java.io.File.createTempFile("report", ".txt")
    EmailSender.send.send(Mail(from, Seq("a@b.c"), subject = "s", message = "m", richMessage = Some("<b>hi</b>"), attachment = Some(file)))
    val body = GreenMailUtil.getWholeMessage(server.getReceivedMessages()(0))
    // The word "alternative" shows a multipart/alternative part holding the HTML, and the temp
    // file's name shows the attachment was included.
    for (x <- Seq("alternative", "<b>hi</b>", file.getName)) assertTrue(x, body.contains(x))
  }
}
