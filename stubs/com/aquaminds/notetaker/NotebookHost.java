/*
 * Stand-in for the notebook program that embeds Table2 in its pages. That program can't be had,
 * so this plain replacement does the host's part only: it loads the applet into an entry of an
 * editable page, keeps the applet's streams as files in a folder, shows the page and sends the
 * notebook events from its menus.
 *
 *   NotebookHost FOLDER [APPLETDATA]        hosted in a notebook entry
 *   NotebookHost --web FOLDER [APPLETDATA]  as a web page shows it: no entry, no menus
 */
package com.aquaminds.notetaker;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class NotebookHost implements AppletStub, AppletContext {
  public NTNotebook notebook;
  public NTPage page;
  public NTEntry entry;
  public Applet applet;
  public JFrame frame;
  protected JTextArea outline;
  
  // The applet's streams are files in this folder, which is also its code base.
  protected File folder;
  protected String appletData;
  
  /**
   * Creates the applet of class code, shows it and only then calls init and start, in the order
   * Table2.main uses. Hosted, an entry of the page holds it; in web mode none does.
   */
  public NotebookHost (String code, File folder, String appletData, boolean web) throws Exception {
    // An existing folder's URL ends in a slash, so stream names resolve inside it.
    folder.mkdirs();
    this.folder = folder;
    this.appletData = appletData;
    notebook = new NTNotebook(new Font("Serif", Font.PLAIN, 14));
    page = new NTPage(notebook, new Color(255, 250, 235));
    applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    
    frame = new JFrame(code);
    frame.setBounds(200, 200, 700, 450);
    frame.getContentPane().add(applet, BorderLayout.CENTER);
    if (!web) {
      entry = page.createEntry(null);
      entry.setText(code);
      entry.setApplet(applet);
      
      // The page's entries, as an indented outline below the applet.
      outline = new JTextArea(8, 40);
      outline.setEditable(false);
      outline.setBackground(page.getBackground());
      frame.getContentPane().add(new JScrollPane(outline), BorderLayout.SOUTH);
      page.addPropertyChangeListener("entries", new PropertyChangeListener () {
        public void propertyChange (PropertyChangeEvent evt) {
          refreshOutline();
        }
      });
      page.addPropertyChangeListener("background", new PropertyChangeListener () {
        public void propertyChange (PropertyChangeEvent evt) {
          outline.setBackground(page.getBackground());
        }
      });
      refreshOutline();
      frame.setJMenuBar(createMenuBar());
    }
    frame.setVisible(true);
    
    // Swing is changed on the event thread only, where the table is already being painted.
    SwingUtilities.invokeAndWait(new Runnable () {
      public void run () {
        applet.init();
        applet.start();
      }
    });
  }
  
  protected void refreshOutline () {
    StringBuffer text = new StringBuffer();
    List entries = page.getEntries();
    for (int i = 0; i < entries.size(); i++) {
      NTEntry e = (NTEntry) entries.get(i);
      for (NTEntry p = e.getParent(); p != null; p = p.getParent()) {
        text.append("    ");
      }
      text.append(e.getText()).append('\n');
    }
    outline.setText(text.toString());
  }
  
  protected JMenuBar createMenuBar () {
    JMenuBar menuBar = new JMenuBar();
    
    JMenu menu = new JMenu("Notebook");
    addEventItem(menu, "Save", 1);
    addEventItem(menu, "Revert", 2);
    menu.addSeparator();
    final JCheckBoxMenuItem editableItem = new JCheckBoxMenuItem("Editable", notebook.isEditable());
    editableItem.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        notebook.setEditable(editableItem.isSelected());
      }
    });
    menu.add(editableItem);
    JMenuItem item = new JMenuItem("Page Colour\u2026");
    item.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        Color color = JColorChooser.showDialog(frame, "Page Colour", page.getBackground());
        if (color != null) {
          page.setBackground(color);
        }
      }
    });
    menu.add(item);
    item = new JMenuItem("Entry Font\u2026");
    item.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        chooseEntryFont();
      }
    });
    menu.add(item);
    menuBar.add(menu);
    
    menu = new JMenu("Edit");
    addEventItem(menu, "Cut", 10);
    addEventItem(menu, "Copy", 11);
    addEventItem(menu, "Paste", 12);
    addEventItem(menu, "Select All", 13);
    menuBar.add(menu);
    
    menu = new JMenu("Format");
    addEventItem(menu, "Bold", 22);
    addEventItem(menu, "Italic", 21);
    addEventItem(menu, "Underline", 20);
    menuBar.add(menu);
    return menuBar;
  }
  
  protected void addEventItem (JMenu menu, String name, final int type) {
    JMenuItem item = new JMenuItem(name);
    item.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        notebook.sendEvent(new NTEvent(type));
      }
    });
    menu.add(item);
  }
  
  protected void chooseEntryFont () {
    Font font = notebook.getEntryFont();
    JComboBox family = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    family.setSelectedItem(font.getFamily());
    JSpinner size = new JSpinner(new SpinnerNumberModel(font.getSize(), 6, 96, 1));
    JPanel panel = new JPanel();
    panel.add(family);
    panel.add(size);
    if (JOptionPane.showConfirmDialog(frame, panel, "Entry Font", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
      notebook.setEntryFont(new Font((String) family.getSelectedItem(), font.getStyle(), ((Integer) size.getValue()).intValue()));
    }
  }
  
  // AppletStub
  
  public boolean isActive () {
    return true;
  }
  
  public URL getDocumentBase () {
    return getCodeBase();
  }
  
  public URL getCodeBase () {
    try {
      return folder.toURI().toURL();
    } catch (IOException exc) {
      return null;
    }
  }
  
  public String getParameter (String name) {
    return "appletData".equals(name) ? appletData : null;
  }
  
  public AppletContext getAppletContext () {
    return this;
  }
  
  public void appletResize (int width, int height) {
  }
  
  // AppletContext
  
  public AudioClip getAudioClip (URL url) {
    return null;
  }
  
  public Image getImage (URL url) {
    return null;
  }
  
  public Applet getApplet (String name) {
    return null;
  }
  
  public Enumeration<Applet> getApplets () {
    return Collections.emptyEnumeration();
  }
  
  public void showDocument (URL url) {
  }
  
  public void showDocument (URL url, String target) {
  }
  
  public void showStatus (String status) {
  }
  
  public void setStream (String key, InputStream stream) throws IOException {
    Files.copy(stream, new File(folder, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
  
  /**
   * Returns null when the folder holds no such stream.
   */
  public InputStream getStream (String key) {
    try {
      return new FileInputStream(new File(folder, key));
    } catch (IOException exc) {
      return null;
    }
  }
  
  public Iterator<String> getStreamKeys () {
    String[] keys = folder.list();
    return Arrays.asList(keys == null ? new String[0] : keys).iterator();
  }
  
  public static void main (String[] args) throws Exception {
    boolean web = args.length > 0 && args[0].equals("--web");
    int first = web ? 1 : 0;
    File folder = new File(args.length > first ? args[first] : "notebook");
    String appletData = args.length > first + 1 ? args[first + 1] : "";
    NotebookHost host = new NotebookHost("Table2", folder, appletData, web);
    host.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }
}
