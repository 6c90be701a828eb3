package com.zenvotro.util.ui;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** A dialog showing a message with the buttons of a JOptionPane option type; each button closes it. */
public class ZenvotroMessageDialog extends JDialog {

  public ZenvotroMessageDialog(Frame owner, String message, String title, int optionType) {
    super(owner, title);
    JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, optionType);
    pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, event -> {
      if (event.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
        setVisible(false);
        // ready for the next time the dialog is shown
        pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
      }
    });
    setContentPane(pane);
    pack();
    setLocationRelativeTo(owner);
  }
}
