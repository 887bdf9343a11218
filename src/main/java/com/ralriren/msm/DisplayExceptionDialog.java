/*
 * Modal dialog telling the user that the program stopped because of a bad display mode. It has
 * Close, Details and, only when errorHost is non-null, Send report. Details builds a stack-trace
 * pane on demand and enlarges the dialog from 500x150 to 500x300. Send report asks for an email
 * address and remembers it in user Preferences under a node named after appName. It passes the
 * address, the trace and the build number as URL-encoded query parameters to
 * Download.startDownload, then hides the dialog.
 */
package com.ralriren.msm;

import com.jme.system.GameSettings;
import com.ralriren.game.Download;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class DisplayExceptionDialog extends JDialog {

			private static final long serialVersionUID = 1L;

			public DisplayExceptionDialog(String appName, final Throwable e, final String errorHost, final String errorFile, final GameSettings settings) {
				
				this.setTitle(appName + " Error");
				this.setModal(true);
				this.setResizable(false);
				this.setPreferredSize(new Dimension(500, 150));
				// Assigned on both branches of the errorHost check, null when reports cannot be
				// sent, so the focus call at the end can test it.
				final JButton buttonSendReport;
				
				final JPanel contentPane = new JPanel();
				contentPane.setLayout(new BorderLayout());
				contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				this.setContentPane(contentPane);
				
					final JPanel infoPane = new JPanel();
						infoPane.setLayout(new BorderLayout());
						// The message sits at PAGE_START so that CENTER stays free for the details
						// pane added later.
						contentPane.add(infoPane, BorderLayout.PAGE_START);
					
						infoPane.add(new JLabel(appName + " has been terminated due to bad display mode."), BorderLayout.PAGE_START);
						
						Container container = new Container();
							container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
							infoPane.add(container, BorderLayout.CENTER);
								
						final JLabel info1 = new JLabel("Next time you start " + appName + ", we will try a safe windowed display mode.");
						final JLabel info2 = new JLabel("So, please try again. Did not help? Please download latest graphics drivers.");
						
						info1.setFont(info1.getFont().deriveFont(Font.PLAIN));
						info2.setFont(info2.getFont().deriveFont(Font.PLAIN));
						
						container.add(info1);
						container.add(info2);
				
				final JPanel buttonPane = new JPanel();
					buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
						
					final JButton buttonClose = new JButton("Close");
					buttonClose.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							DisplayExceptionDialog.this.setVisible(false);
						}
					});
				buttonPane.add(buttonClose);
						
					final JButton buttonDetails = new JButton("Details");
					buttonDetails.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent aE) {
										// This pane is separate from the outer infoPane and goes
										// into the content pane's CENTER; disabling the button
										// below keeps it from being added a second time.
										JPanel infoPane = new JPanel();
											infoPane.setLayout(new BorderLayout());
											infoPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
											contentPane.add(infoPane, BorderLayout.CENTER);
									
										infoPane.add(new JLabel("Error Details"), BorderLayout.PAGE_START);
									
										JTextPane textPane = new JTextPane() { // word wrap: never narrower than the viewport
											private static final long serialVersionUID = 1L;
											public boolean getScrollableTracksViewportWidth() {
												return getSize().width < getParent().getSize().width;
											}
											@Override
											public void setSize(Dimension d) {
												if (d.width<getParent().getSize().width) {
													d.width=getParent().getSize().width;
												}
												super.setSize(d);
											}
									};
									textPane.setEditable(false);
									// The throwable's stack trace is printed into a string so the
									// text pane can show it.
									StringWriter errors = new StringWriter();
									PrintWriter pw = new PrintWriter(errors, true);
									e.printStackTrace(pw);
									pw.flush();
									errors.flush();
									textPane.setText(errors.toString());
	
									infoPane.add(new JScrollPane(textPane), BorderLayout.CENTER);
								buttonDetails.setEnabled(false);
								// The dialog is not resizable, so the larger preferred size plus
								// pack() is what makes room for the new pane.
								DisplayExceptionDialog.this.setPreferredSize(new Dimension(500, 300));
								DisplayExceptionDialog.this.pack();
						}
					});
				buttonPane.add(buttonDetails);
				
				if (errorHost != null) { // We have the possibility to send errors
					buttonSendReport = new JButton("Send report");
					buttonSendReport.addActionListener(new ActionListener() {
					
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// The field is prefilled with the last saved address, or an empty
							// string if none is stored.
							String mail = (String)JOptionPane.showInputDialog(DisplayExceptionDialog.this, "To aid us in fixing this problem,\nplease leave your email address:", "Send Error Report", JOptionPane.PLAIN_MESSAGE, null, null, Preferences.userRoot().node(appName).get("errorReportMailAddress", ""));
							// Cancel returns null, which is treated as an empty address; only a
							// non-empty address is stored, so cancelling never erases a saved one.
							if (mail == null) mail="";
							if (mail.length() > 0) Preferences.userRoot().node(appName).put("errorReportMailAddress", mail);
							StringWriter errors = new StringWriter();
							PrintWriter pw = new PrintWriter(errors, true);
							e.printStackTrace(pw);
							pw.flush();
							errors.flush();
							try {
								// The host goes into a URL with an empty path, while the file name
								// and query string are passed separately; the build number falls
								// back to "0" when the setting is missing.
								Download.startDownload(new URL("http", errorHost, ""), errorFile + "?email=" + URLEncoder.encode(mail, "US-ASCII") + "&error=" + URLEncoder.encode(errors.toString(), "US-ASCII") + "&build=" + URLEncoder.encode(settings.get("buildNumber", "0"), "US-ASCII"));
							} catch (Exception e) {
								// Any failure is only printed, and the dialog is hidden next
								// regardless.
								e.printStackTrace();
							}
							DisplayExceptionDialog.this.setVisible(false);
						}
							
					});
				buttonPane.add(buttonSendReport);
				} else buttonSendReport = null;
																	
				contentPane.add(buttonPane, BorderLayout.PAGE_END);
				
				this.pack();
				// When reporting is possible, the Send report button gets the initial keyboard
				// focus.
				if (buttonSendReport != null) buttonSendReport.requestFocusInWindow();
				
			}
}
