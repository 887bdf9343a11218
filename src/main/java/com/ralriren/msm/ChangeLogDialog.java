/*
 * Shows a changelog in a modal, fixed-size dialog: an "Update Details" heading above a read-only
 * scrolling text pane, with one button at the bottom right. The button only hides the dialog, so
 * because the dialog is modal, a caller's setVisible(true) returns when it is pressed, and
 * disposing is left to that caller.
 */
package com.ralriren.msm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ChangeLogDialog extends JDialog {

			private static final long serialVersionUID = 1L;

			public ChangeLogDialog(String appName, String changelog) {
				
				this.setTitle(appName + " Changelog");
				this.setModal(true);
				this.setResizable(false);
				// With pack() at the end, this preferred size sets the dialog's size, and
				// setResizable(false) keeps it there.
				this.setPreferredSize(new Dimension(500, 300));
				
				final JPanel contentPane = new JPanel();
				contentPane.setLayout(new BorderLayout());
				contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				this.setContentPane(contentPane);

					final JPanel infoPane = new JPanel();
						infoPane.setLayout(new BorderLayout());
						infoPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
						contentPane.add(infoPane, BorderLayout.CENTER);
				
					final JPanel buttonPane = new JPanel();
						buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
					
						final JButton startButton = new JButton("Start Game");
						startButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								ChangeLogDialog.this.setVisible(false);
							}
						});
						buttonPane.add(startButton);
				
				infoPane.add(new JLabel("Update Details"), BorderLayout.PAGE_START);
				
				// Example: with a viewport 460 pixels wide, a requested width of 300 becomes 460;
				// the pane tracks the viewport width only while it is narrower, so short text
				// wraps to the visible area.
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
        textPane.setText(changelog);

				infoPane.add(new JScrollPane(textPane), BorderLayout.CENTER);
				
				contentPane.add(buttonPane, BorderLayout.PAGE_END);
				
				// Focus is requested after pack() so that the button already belongs to a laid-out
				// window when it takes keyboard focus.
				this.pack();
				startButton.requestFocusInWindow();
				
			}
}
