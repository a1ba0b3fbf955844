/*
 * Adds one File menu item that emails a JPEG snapshot of the active document. The item opens a
 * modal dialog built around form fields that live as long as the single instance, so what the user
 * types stays between sends. On OK the code builds a MIME message from the typed text plus a
 * footer, and attaches the snapshot. It then shows a waiting dialog and sends on a new thread,
 * which reports the result, deletes the temporary file and its folder, and closes the waiting
 * dialog. The constructor loads the SMTP host, the authentication flag, the user and the sender
 * from preferences, and release writes them back.
 */
package cn.com.lanreno.module.network;

import cn.com.lanreno.framework.HApplication;
import cn.com.lanreno.framework.HDocument;
import cn.com.lanreno.framework.HDocumentWindow;
import cn.com.lanreno.framework.HModule;
import cn.com.lanreno.framework.HPreference;
import cn.com.lanreno.framework.HUtilities;
import cn.com.lanreno.framework.HWindow;
import cn.com.lanreno.processor.HJPEG;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class HNetworkModule implements HModule
{
    /**
     * Built on first call and reused afterwards. The first call reads the saved settings into the
     * fields through the private constructor.
     */
    public static HNetworkModule getInstance()
    {
        if (instance == null)
        {
            instance = new HNetworkModule();
        }
        return instance;
    }
    /**
     * Only the File group receives an item, and every other group gets null. The mnemonic is the
     * first character of its resource string, so an empty string there throws.
     */
    public JMenuItem[] createMenuItem(int group)
    {
        JMenuItem[] ret = null;
        if (group == HApplication.FILE_GROUP)
        {
            ret = new JMenuItem[1];
            ret[0] = new JMenuItem(HApplication.getInstance().getResourceString(
                "HNetworkModule.MenuItem.Email"), HApplication.getInstance().
                getResourceString("HNetworkModule.MenuItemMnemonic.Email").charAt(0));
            // The action calls sendEmail, which returns at once when no document window is active.
            ret[0].addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    sendEmail();
                }
            });
        }
        else
        {
            ret = null;
        }
        return ret;
    }
  
    /**
     * Contributes no tool buttons in any group. Palette buttons and windows below likewise return
     * null.
     */
    public JButton[] createToolButton(int group)
    {
        return null;
    }
   
    public JToggleButton[] createPaletteButton(int group)
    {
        return null;
    }
  
    public HWindow[] registerWindow()
    {
        return null;
    }
   
    /**
     * Always true, so the module never blocks release.
     */
    public boolean canRelease()
    {
        return true;
    }
  
    /**
     * Saves trimmed settings for the next start. The password, recipients, subject and body are
     * never stored.
     */
    public void release()
    {
        HPreference.getInstance().put("HNetworkModule.SMTP", textSMTPServer.getText().trim());
        // Stored as a Boolean object because the constructor reads this key back with a Boolean
        // cast; the other keys must hold Strings for the same reason.
        HPreference.getInstance().put("HNetworkModule.NeedAuthentic",
                                     new Boolean(checkAuthentic.isSelected()));
        HPreference.getInstance().put("HNetworkModule.User", textUser.getText().trim());
        HPreference.getInstance().put("HNetworkModule.From", textFrom.getText().trim());
    }
   
    /**
     * Does nothing for this module.
     */
    public void update()
    {
        ;
    }
    /**
     * Field initializers run before this body, so every field exists here. The checkbox
     * initializer needs HApplication's resources, so HApplication must be ready before the first
     * getInstance call.
     */
    private HNetworkModule()
    {
        String s = (String) HPreference.getInstance().get("HNetworkModule.SMTP");
        if (s != null)
        {
            textSMTPServer.setText(s);
        }
        // Keeps the user and password fields editable only while the checkbox is ticked.
        checkAuthentic.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (checkAuthentic.isSelected())
                {
                    textUser.setEditable(true);
                    textPassword.setEditable(true);
                }
                else
                {
                    textUser.setEditable(false);
                    textPassword.setEditable(false);
                }
            }
        });
        // setSelected fires no action event, so the listener never runs here. When the flag is
        // missing or false, the else branch makes the fields read-only by hand; when it is true,
        // the fields stay editable by default.
        Boolean b = (Boolean) HPreference.getInstance().get("HNetworkModule.NeedAuthentic");
        if (b != null && b.booleanValue() == true)
        {
            checkAuthentic.setSelected(b.booleanValue());
        }
        else
        {
            textUser.setEditable(false);
            textPassword.setEditable(false);
        }
        s = (String) HPreference.getInstance().get("HNetworkModule.User");
        if (s != null)
        {
            textUser.setText(s);
        }
        s = (String) HPreference.getInstance().get("HNetworkModule.From");
        if (s != null)
        {
            textFrom.setText(s);
        }
    }

    /**
     * Builds a new panel on each call but adds the same field components. A Swing component has
     * only one parent, so each call moves them into the new panel, and the typed values carry
     * over.
     */
    private JPanel createSendEmailPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = null;
        JLabel label = null;
        // GridBagLayout copies the constraints when a component is added, so one Insets object can
        // serve every cell.
        Insets insets = new Insets(2, 2, 2, 2);

        // Labels sit right-aligned in column 0 and fields stretch across column 1; rows 1 and 8
        // span both columns.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.EAST;
        label = new JLabel(HApplication.getInstance().getResourceString(
            "HNetworkModule.Dialog.SendEmail.SMTPServer"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        // A row's weight is the largest weight in it, so extra height is shared by every row
        // holding a field or the body. The checkbox row gets none.
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        panel.add(textSMTPServer, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.WEST;
        panel.add(checkAuthentic, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.EAST;
        label = new JLabel(HApplication.getInstance().getResourceString(
            "HNetworkModule.Dialog.SendEmail.User"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        panel.add(textUser, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.EAST;
        label = new JLabel(HApplication.getInstance().getResourceString(
            "HNetworkModule.Dialog.SendEmail.Password"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        panel.add(textPassword, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.EAST;
        label = new JLabel(HApplication.getInstance().getResourceString(
            "HNetworkModule.Dialog.SendEmail.From"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 4;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        panel.add(textFrom, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.EAST;
        label = new JLabel(HApplication.getInstance().getResourceString(
            "HNetworkModule.Dialog.SendEmail.To"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 5;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        panel.add(textTo, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.EAST;
        label = new JLabel(HApplication.getInstance().getResourceString(
            "HNetworkModule.Dialog.SendEmail.CC"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 6;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        panel.add(textCC, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = insets;
        c.anchor = GridBagConstraints.EAST;
        label = new JLabel(HApplication.getInstance().getResourceString(
            "HNetworkModule.Dialog.SendEmail.Subject"));
        panel.add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 7;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        panel.add(textSubject, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 8;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = insets;
        // Wraps at word boundaries, so long bodies grow downward and the scroll pane handles the
        // overflow.
        textContent.setLineWrap(true);
        textContent.setWrapStyleWord(true);
        panel.add(new JScrollPane(textContent), c);

        return panel;
    }

    private void sendEmail()
    {
        // The snapshot attachment needs a document, so there is nothing to send without an active
        // window.
        if (HApplication.getInstance().getActiveHDocumentWindow() == null)
        {
            return;
        }
        JPanel p = createSendEmailPanel();
        boolean done = false;
        int ret = JOptionPane.CANCEL_OPTION;
        // The dialog reopens with the same panel after an address or message error, so the entries
        // survive. Cancel or closing the dialog leaves done true and ends the loop.
        while (done == false)
        {
            done = true;
            // Returns OK_OPTION, CANCEL_OPTION or CLOSED_OPTION, and only OK builds a message.
            ret = JOptionPane.showOptionDialog(null, p,
                                               HApplication.getInstance().
                                               getResourceString(
                "HNetworkModule.Dialog.SendEmail.Title"),
                                               JOptionPane.OK_CANCEL_OPTION,
                                               JOptionPane.QUESTION_MESSAGE, null, null, null);
            if (ret == JOptionPane.OK_OPTION)
            {
                try
                {
                    // Get a Properties object
                    Properties props = new Properties();
                    // "mail.host" is the general host setting JavaMail falls back on when no
                    // SMTP-specific host is set.
                    props.put("mail.host", textSMTPServer.getText().trim());
                    // Get a Session object
                    Session session = null;
                    // The authenticator reads the user and password fields when JavaMail asks for
                    // them during the connection, which happens on the sending thread, not at this
                    // point.
                    if (checkAuthentic.isSelected())
                    {
                        // Tells the SMTP transport to log in with the authenticator's credentials.
                        props.put("mail.smtp.auth", "true");
                        session = Session.getInstance(props, new Authenticator()
                        {
                            protected PasswordAuthentication getPasswordAuthentication()
                            {
                                return new PasswordAuthentication(textUser.getText().trim(),
                                    new String(textPassword.getPassword()));
                            }
                        });
                    }
                    else
                    {
                        // Without authentication the session gets no authenticator, so the server
                        // must accept mail without a login.
                        session = Session.getInstance(props);
                    }

                    // construct the message
                    final Message email = new MimeMessage(session);
                    // From
                    Address from = new InternetAddress(textFrom.getText().trim());
                    // From, To and CC are each parsed as one InternetAddress. A parse failure
                    // throws AddressException, which reopens the dialog.
                    email.setFrom(from);
                    // To
                    Address to = new InternetAddress(textTo.getText().trim());
                    email.setRecipient(Message.RecipientType.TO, to);
                    // CC
                    String s = textCC.getText().trim();
                    // CC is optional; a blank field adds no CC header.
                    if (s.length() > 0)
                    {
                        Address cc = new InternetAddress(s);
                        email.setRecipient(Message.RecipientType.CC, cc);
                    }
                    // sent date
                    email.setSentDate(new Date());
                    // subject
                    email.setSubject(textSubject.getText().trim());

                    // Text
                    MimeBodyPart part1 = new MimeBodyPart();
                    // The footer resource is added after a blank line, so every message ends with
                    // it.
                    part1.setText(textContent.getText() + "\n\n"
                                  + HApplication.getInstance().getResourceString(
                        "HNetworkModule.Dialog.SendEmail.Footer"));

                    // Image, in a folder of its own for each send, so that a send started while
                    // another runs neither overwrites nor deletes the other's file
                    final File fn = new File(Files.createTempDirectory("lanreno").toFile(), "lanreno.jpg");
                    HDocumentWindow win = HApplication.getInstance().getActiveHDocumentWindow();
                    HDocument doc = win.getHDocument();
                    // The snapshot is written as a JPEG before it is attached. FileDataSource
                    // reads the file when the message is sent on the background thread, so the
                    // file must outlive that send.
                    HJPEG.saveFile(doc.snapshoot(), fn.getAbsolutePath());
                    MimeBodyPart part2 = new MimeBodyPart();
                    FileDataSource fds = new FileDataSource(fn.getAbsolutePath());
                    part2.setDataHandler(new DataHandler(fds));
                    // The attachment takes the file's name, which is the same for every send.
                    part2.setFileName(fds.getName());
                    // create multipart
                    Multipart mp = new MimeMultipart();
                    // add part1
                    mp.addBodyPart(part1);
                    // add part2
                    mp.addBodyPart(part2);
                    email.setContent(mp);

                    // notify user
                    final JDialog dialog = new JDialog( (Frame)null,
                        HApplication.getInstance().getResourceString(
                        "HNetworkModule.Dialog.Sending.Title"), false);
                    JPanel panel = new JPanel();
                    panel.add(new JLabel(HApplication.getInstance().getResourceString(
                        "HNetworkModule.Information.WaitForSend"),
                                         new ImageIcon(getClass().getResource("res/email.gif")),
                                         JLabel.CENTER));
                    dialog.getContentPane().add(panel);
                    dialog.setResizable(false);
                    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                    dialog.pack();
                    HUtilities.locateWindowAtCenter(dialog);
                    dialog.setVisible(true);
                    // send in the background
                    Runnable r = new Runnable()
                    {
                        // Transport.send connects, sends and closes using the session's settings.
                        // Any exception is shown to the user with its message instead of leaving
                        // the thread.
                        public void run()
                        {
                            try
                            {
                                Transport.send(email);
                                HUtilities.showInformation(HApplication.getInstance().
                                    getResourceString(
                                    "HNetworkModule.Information.SendComplete"));
                            }
                            catch (Exception e)
                            {
                                HUtilities.showError(HApplication.getInstance().
                                                     getResourceString(
                                    "HNetworkModule.Exception.SendFailed")
                                                     + ":" + e.getMessage());
                            }
                            finally
                            {
                                // The file is deleted first because File.delete removes a folder
                                // only when it is empty.
                                fn.delete();
                                fn.getParentFile().delete();
                                dialog.dispose();
                            }
                        }
                    };
                    // Starting the thread lets sendEmail return while the mail is sent; done stays
                    // true, so the loop ends.
                    Thread t = new Thread(r);
                    t.start();
                }
                catch (AddressException e)
                {
                    HUtilities.showError(HApplication.getInstance().getResourceString(
                        "HNetworkModule.Exception.InvalidAddress") + ":"
                                         + e.getMessage());
                    done = false;
                }
                catch (MessagingException | IOException e)
                {
                    HUtilities.showError(HApplication.getInstance().getResourceString(
                        "HNetworkModule.Exception.MessageError") + ":"
                                         + e.getMessage());
                    done = false;
                }
            }
        }
    }
    /**
     * Holds the single module created by getInstance.
     */
    private static HNetworkModule instance = null;

    /**
     * The form fields belong to the single instance, so their values last as long as the module.
     */
    private JTextField textSMTPServer = new JTextField();
    private JCheckBox checkAuthentic = new JCheckBox(HApplication.getInstance().
        getResourceString("HNetworkModule.Dialog.SendEmail.NeedAuthentic"));
    private JTextField textUser = new JTextField();
    private JPasswordField textPassword = new JPasswordField();
    private JTextField textFrom = new JTextField();
    private JTextField textTo = new JTextField();
    private JTextField textCC = new JTextField();
    private JTextField textSubject = new JTextField();
    /**
     * Sets a preferred size of 10 rows by 80 columns for the message body.
     */
    private JTextArea textContent = new JTextArea(10, 80);


}
