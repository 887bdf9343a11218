/*
 * Builds a modal Swing dialog that tells the user the application stopped on an unrecoverable
 * error, showing only the exception's simple class name at first. The constructor lays out a
 * header and a right-aligned button row. Details adds a scrollable stack-trace panel and enlarges
 * the dialog. Send report appears only when an error host is given: it asks for an email address,
 * passes the address, stack trace and build number as URL-encoded query parameters to
 * Download.startDownload, and then hides the dialog.
 */
package com.ralriren.game;

import com.jme.system.GameSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Modal dialog reporting an unrecoverable error, with optional details and error report sending.
 */
public class ExceptionDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Construct the dialog
	 */
	public ExceptionDialog(final String appName, final Throwable e, final String errorHost, final String errorFile, final GameSettings settings) {
		// Set title and attributes
		setTitle(appName + " Error");
		// Being modal, setVisible(true) blocks its caller until Close or Send report hides the
		// dialog.
		setModal(true);
		setResizable(false);
		setPreferredSize(new Dimension(500, 150));

		final JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(contentPane);

		final JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		contentPane.add(headerPanel, BorderLayout.PAGE_START);

		headerPanel.add(new JLabel(appName + " has been terminated due to an unrecoverable error."), BorderLayout.PAGE_START);
		final JLabel explanationLabel = new JLabel(e.getClass().getSimpleName());
		explanationLabel.setFont(explanationLabel.getFont().deriveFont(Font.PLAIN));
		headerPanel.add(explanationLabel, BorderLayout.CENTER);

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));

		final JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				// This hides the dialog rather than disposing it, which ends the modal wait;
				// whoever showed the dialog must dispose it.
				setVisible(false);
			}
		});
		buttonPanel.add(closeButton);

		final JButton details = new JButton("Details");
		details.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				final JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());
				panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
				// The CENTER region is empty until now. Disabling the button further down stops a
				// second click from adding another panel.
				contentPane.add(panel, BorderLayout.CENTER);

				panel.add(new JLabel("Error Details"), BorderLayout.PAGE_START);

				final JTextPane pane = new JTextPane() {
					private static final long serialVersionUID = 1L;

					// The pane tracks the viewport width only while it is narrower than its
					// parent. Long stack-trace lines then widen the pane, and the scroll pane
					// shows a horizontal scrollbar instead of wrapping them.
					public boolean getScrollableTracksViewportWidth() {
						return getSize().width < getParent().getSize().width;
					}

					// The width is raised to at least the parent's width, so short traces still
					// fill the visible area.
					public void setSize(Dimension d) {
						if (d.width < getParent().getSize().width) {
							d.width = getParent().getSize().width;
						}
						super.setSize(d);
					}
				};
				pane.setEditable(false);

				final StringWriter writer = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(writer, true);
				e.printStackTrace(printWriter);
				printWriter.flush();
				writer.flush();
				pane.setText(writer.toString());

				panel.add(new JScrollPane(pane), BorderLayout.CENTER);

				details.setEnabled(false);

				// The preferred height goes from 150 to 300 to make room for the trace, and pack()
				// resizes the window to match.
				setPreferredSize(new Dimension(500, 300));

				pack();
			}
		});
		buttonPanel.add(details);

		JButton sendButton = null;
		if (errorHost != null) {
			final ExceptionDialog owner = this;
			sendButton = new JButton("Send report");
			sendButton.addActionListener(new ActionListener() {

				/** {@inheritDoc} */
				public void actionPerformed(final ActionEvent event) {
					// The field is prefilled with the address saved on an earlier report.
					// Cancelling returns null, which is then treated as an empty address.
					String email = (String) JOptionPane.showInputDialog((JDialog) owner, "To aid us in fixing this problem,\nplease leave your email address:",
							"Send Error Report", JOptionPane.PLAIN_MESSAGE, null, null, Preferences.userRoot().node(appName).get("errorReportMailAddress", ""));
					if (email == null) {
						email = "";
					}
					// Only a non-empty address is stored, so cancelling or clearing the field
					// keeps the previously saved one.
					if (email.length() > 0) {
						Preferences.userRoot().node(appName).put("errorReportMailAddress", email);
					}

					final StringWriter writer = new StringWriter();
					final PrintWriter printWriter = new PrintWriter(writer, true);
					e.printStackTrace(printWriter);
					printWriter.flush();
					writer.flush();
					try {
						// The URL has an empty file part, and errorFile plus the query string is
						// passed separately. The build number falls back to "0" when the setting
						// is absent. Any failure is only printed, and the dialog still hides
						// afterwards.
						Download.startDownload(new URL("http", errorHost, ""), errorFile + "?email=" + URLEncoder.encode(email, "US-ASCII") + "&error=" + URLEncoder.encode(writer.toString(), "US-ASCII") + "&build="
								+ URLEncoder.encode(settings.get("buildNumber", "0"), "US-ASCII"));
					} catch (final Exception ex) {
						ex.printStackTrace();
					}

					setVisible(false);
				}
			});
			buttonPanel.add(sendButton);
		}

		contentPane.add(buttonPanel, BorderLayout.PAGE_END);

		pack();

		// When Send report exists, it gets the initial keyboard focus after packing.
		if (sendButton != null) {
			sendButton.requestFocusInWindow();
		}
	}
}
