package zenvefen;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Completes the text typed into an editable combo box with the first entry that starts with it;
 * the completed part stays selected so typing goes on over it.
 */
public class JAutoCompletion {
	/**
	 * Only insertions complete, so deleting text never brings a completion back. For example,
	 * typing "ber" with an item "Bergen" gives "bergen" with "gen" selected.
	 */
	public static void enable(final JComboBox box) {
		if (!box.isEditable()) return;
		final JTextComponent editor=(JTextComponent)box.getEditor().getEditorComponent();
		// Set while the completion itself changes the text, which must not complete again.
		final boolean[] completing={false};
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				if (completing[0]) return;
				// A document must not be changed from inside its own listener, so the completion
				// runs later on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String text=editor.getText();
						for (int i=0;i<box.getItemCount();i++) {
							String item=String.valueOf(box.getItemAt(i));
							// Empty text and exact matches are skipped. The match ignores case,
							// but the typed characters are kept as typed.
							if (!text.isEmpty() && item.length()>text.length() && item.toLowerCase().startsWith(text.toLowerCase())) {
								completing[0]=true;
								editor.setText(text+item.substring(text.length()));
								completing[0]=false;
								// select does not change the document, so it needs no guard.
								editor.select(text.length(), item.length());
								return;
							}
						}
					}
				});
			}
			public void removeUpdate(DocumentEvent e) {
			}
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}
}
