/*
 * Asks the user for a locale code in a modal dialog and passes the parsed language and region to
 * an event bridge when the user confirms. The frame and bridge must be set through the setters
 * before the action fires, since the dialog is parented to the frame and the bridge is called with
 * the result. The dialog revalidates the text after each document change, enabling OK only on a
 * full match. OK stores the match groups in fields and disposes the dialog. Because the dialog is
 * modal, the action then reads those fields once setVisible returns.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ui.util.LocalizedAction;
import com.sun.kvem.midp.EventBridge;
import com.sun.kvem.util.ToolkitResources;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LocaleAction extends LocalizedAction {

    private JFrame frame;
    private EventBridge eventBridge;
    private static final String LOCALE_CHANGE_MSG1 = "LOCALE_CHANGE_MSG1";
    private static final String LOCALE_CHANGE_MSG2 = "LOCALE_CHANGE_MSG2";
    private static final String LOCALE_CHANGE_TITLE = "LOCALE_CHANGE_TITLE";

    /**
     * setVisible blocks until the modal dialog is disposed. A null language means Cancel or a
     * window close, so no change is sent. The region may be null: for input "en" the bridge gets
     * "en" and null.
     */
    public void actionPerformed(ActionEvent evt) {
        LocaleDialog dialog = new LocaleDialog(frame, true);
        dialog.setVisible(true);
        String language = dialog.getLanguageCode();
        String regional = dialog.getRegionalCode();
        if (language != null) {
            eventBridge.localeChanged(language, regional);
        }
    }

    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public void setEventBridge(EventBridge eventBridge) {
        this.eventBridge = eventBridge;
    }

    private static class LocaleDialog extends JDialog {

        private String languageCode;
        private String regionalCode;
        /**
         * Group 1 is the two-letter language and group 2 the optional two-letter region after a
         * dash or underscore. For example, "en_US" gives "en" and "US", "de" gives "de" with no
         * region, and "enUS" does not match.
         */
        private java.util.regex.Pattern localePattern =
            java.util.regex.Pattern.compile(
                    "(\\p{Alpha}{2})(?:[-_](\\p{Alpha}{2}))?");

        /**
         *  ------------------  Dialog components  ---------------------
         */
        private JPanel buttonPanel;
        private JButton cancelButton;
        private JTextField localeField;
        private JLabel msgLabel1, msgLabel2;
        private JButton okButton;

        /**
         *  ------------------  Constructors  --------------------------
         */
        /**
         * Creates new locale dialog
         */
        public LocaleDialog(Frame parent, boolean modal) {
            super(parent, modal);
            initComponents();
            // This runs after initComponents, because okButton and localeField do not exist before
            // then. It leaves OK disabled for the initially empty field.
            checkValidity();
            setLocationRelativeTo(parent);
        }

        /**
         *  ------------------  public methods  ------------------------
         */

        public String getRegionalCode() {
            return regionalCode;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        /**
         *  ------------------  private methods  -----------------------
         */

        private void checkValidity() {
            // matches() requires the whole text to fit the pattern, so a partly typed "e" or "en_"
            // disables OK.
            boolean status = localePattern.
                    matcher(localeField.getText()).matches();
            okButton.setEnabled(status);
        }

        private void initComponents() {
            msgLabel1 = new JLabel();
            localeField = new JTextField();
            buttonPanel = new JPanel();
            okButton = new JButton();
            cancelButton = new JButton();
            msgLabel2 = new JLabel();

            //======== this ========
            setDefaultCloseOperation(
                    WindowConstants.DISPOSE_ON_CLOSE);
            setTitle(
                    ToolkitResources.getString(LOCALE_CHANGE_TITLE));
            getContentPane().setLayout(new GridBagLayout());

            //---- msgLabel1 ----
            msgLabel1.setText(
                    ToolkitResources.getString(LOCALE_CHANGE_MSG1));

            //---- msgLabel2 ----
            msgLabel2.setText(
                    ToolkitResources.getString(LOCALE_CHANGE_MSG2));

            GridBagConstraints gbc_msgLabel1 = new GridBagConstraints();
            gbc_msgLabel1.fill = GridBagConstraints.HORIZONTAL;
            gbc_msgLabel1.anchor = GridBagConstraints.WEST;
            gbc_msgLabel1.weightx = 1.0;
            gbc_msgLabel1.insets = new Insets(2, 5, 0, 5);
            getContentPane().add(msgLabel1, gbc_msgLabel1);

            // second label row
            gbc_msgLabel1.gridx = 0;
            // The first label's constraints are reused with only the row changed, so the second
            // label sits below the first with the same fill, weight and insets. GridBagLayout
            // copies constraints on add, so the first label keeps its own placement.
            gbc_msgLabel1.gridy = 1;
            getContentPane().add(msgLabel2, gbc_msgLabel1);

            GridBagConstraints gbc_localeField = new GridBagConstraints();
            gbc_localeField.gridx = 0;
            gbc_localeField.gridy = 2;
            gbc_localeField.fill = GridBagConstraints.HORIZONTAL;
            gbc_localeField.anchor = GridBagConstraints.WEST;
            gbc_localeField.weightx = 1.0;
            gbc_localeField.insets = new Insets(5, 5, 4, 5);
            getContentPane().add(localeField, gbc_localeField);

            // An insertion is dropped whole if it would push the text past five characters, the
            // longest text the pattern accepts. With "en_U" already typed, pasting "SA" would give
            // six characters, so nothing is inserted.
            localeField.setDocument(new PlainDocument() {
                public void insertString(int offset, String str, AttributeSet a)
                        throws BadLocationException {
                    // limit max number of characters to 5
                    if (getLength() + str.length() > 5) {
                        return;
                    }
                    super.insertString(offset, str, a);
                }
            });

            // The listener is attached after setDocument, so it observes the replacement document
            // rather than the field's original one.
            localeField.getDocument().addDocumentListener(
                    new javax.swing.event.DocumentListener() {
                public void insertUpdate(javax.swing.event.DocumentEvent evt) {
                    checkValidity();
                }

                public void removeUpdate(javax.swing.event.DocumentEvent evt) {
                    checkValidity();
                }

                public void changedUpdate(javax.swing.event.DocumentEvent evt) {
                    checkValidity();
                }
            });

            localeField.addKeyListener(new KeyAdapter() {

                public void keyPressed(KeyEvent e) {
                    // Enter routes through the OK button's click so it runs the same handler as a
                    // mouse click.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        okButton.doClick();
                    }
                }
            });

            //======== buttonPanel ========
            buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- okButton ----
            okButton.setText(
                    ToolkitResources.getString("OK"));
            okButton.addActionListener(
                    new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    Matcher matcher =
                            localePattern.matcher(localeField.getText());
                    // matches() must run before group() can be read. Its result is not checked
                    // here, because OK is enabled only while the text matches.
                    matcher.matches();
                    languageCode = matcher.group(1);
                    // Group 2 is null when no region part was typed.
                    regionalCode = matcher.group(2);
                    // Disposing ends the modal wait, so actionPerformed continues with these
                    // fields.
                    dispose();
                }
            });

            buttonPanel.add(okButton);

            //---- cancelButton ----
            cancelButton.setText(
                    ToolkitResources.getString("Cancel"));
            cancelButton.addActionListener(
                    new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    // The code fields are left untouched, so the language stays null and the
                    // action sends nothing.
                    dispose();
                }
            });

            buttonPanel.add(cancelButton);
            GridBagConstraints gbc_buttonPanel = new GridBagConstraints();
            gbc_buttonPanel.gridx = 0;
            gbc_buttonPanel.gridy = 3;
            gbc_buttonPanel.fill = GridBagConstraints.HORIZONTAL;
            gbc_buttonPanel.anchor = GridBagConstraints.WEST;
            gbc_buttonPanel.weightx = 1.0;
            getContentPane().add(buttonPanel, gbc_buttonPanel);
            // The dialog is sized here, before the constructor centres it on the parent, so the
            // centring uses the final size.
            pack();
        }
    }

}
