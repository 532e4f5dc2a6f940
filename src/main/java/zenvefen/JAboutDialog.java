/*
 * Builds and shows an About window for the application. The constructor first runs initComponents,
 * which creates the splash label, a read-only HTML text pane inside a scroll pane and an Ok
 * button, lays them out with GroupLayout and packs the frame. Only then does it fill the pane with
 * one HTML string made of the version and revision, the Main.supporter entries, the translators
 * and the library credits. After the text is set, the frame is centered, kept on top and switched
 * to hide on close, while the Ok button disposes it.
 */
package zenvefen;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class JAboutDialog extends JFrame {

    /** Creates new form JAboutDialog */
    public JAboutDialog() {
        // Must run before anything below: it creates jAboutText and packs the frame, so setText
        // and setLocationRelativeTo would otherwise hit a null field or an unsized window.
        initComponents();
        ImageIcon icon = JCommon.GetImageIcon("/resource/flightmanager.gif");
        // The window icon comes from the same class-path lookup as the other icons, resolved
        // against the Main class.
        setIconImage(icon.getImage());
        // The string is HTML because initComponents sets the pane's content type to text/html; the
        // version is Main.version followed by " R" and the revision text from the resource bundle.
        String infotext =
                "<html><body><center><b><big>" + Main.version + " R" + JCommon.getRevision() + "</b><br>"
                + "Copyright 2010-2015 by Jan Example<br>"
                + "contact@mail.example<br>"
                + "https://project.example/<hr>"
                + "<b>ZenveFen is supported by:</b>";
        // One line per supporter in array order; an empty array leaves the heading with nothing
        // under it.
        for (int i = 0; i < Main.supporter.length; i++) {
            infotext += "<br><small>" + Main.supporter[i];
        }
        infotext += "<hr><b>Translation:</b>"+
                "<br><small>Pat Sample (spanish)"+
                "<br><small>Kim Sample (dutch)"+
                "<br><small>Lee Sample (ukraine)";
        infotext += "<hr><b>ZenveFen uses the following libraries:</b>"
                + "<br><small><b>Docking Frames</b>"
                + "<br>Copyright 2010 Chris Sample"
                + "<br>Licensed under LGPL 2.1"
                + "<br>Source code available at: http://dock.javaforge.com"
                + "<hr><small><b>JFreeChart</b>"
                + "<br>Copyright 2000-2009, by Object Refinery Limited and Contributors"
                + "<br>Licensed under LGPL"
                + "<hr><small><b>Simple XML Serilization</b>"
                + "<br>Copyright 2010 Dana Sample dana@users.example"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><small><b>TrueZIP Virtual File System Library</b>"
                + "<br>Copyright 2009 Eli Sample"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><small><b>FileDrop</b>"
                + "<br> Copyright by Fran Sample"
                + "<br>Rreleased as Public Domain"
                + "<hr><small><b>Swingx 1.6.1 and Swingx-ws 1.0</b>"
                + "<br>Copyright(c) 2005-2009 Sun Microsystems"
                + "<br>Licensed under LGPL 2.1"
                + "<br>Source code available at: http://swinglabs.org"
                + "<hr><small><b>Apache Commons IO</b>"
                + "<br>Copyright 2002-2010 The Apache Software Foundation"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><small><b>Metadata Extractor</b>"
                + "<br>Copyright Gabe Sample"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><small><b>KML Framework</b>"
                + "<br>Copyright Hale Sample"
                + "<br>Licensed under the new BSD License"
                + "<br>http://www.opensource.org/licenses/bsd-license.php"
                + "<hr><small><b>PDF Clown</b>"
                + "<br>Copyright Ira Sample"
                + "<br>Licensed under LGPL"
                + "<br>http://www.gnu.org/copyleft/lgpl.html"
                + "<hr><small><b>log4j</b>"
                + "<br>Copyright Apache Foundation"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://logging.apache.org/log4j/1.2/index.html"
                + "<hr><small><b>juniversalchardet</b>"
                + "<br>Copyright Mozilla"
                + "<br>Licensed under LGPL 2.1"
                + "<br>http://http://code.google.com/p/juniversalchardet"
                + "<hr><small><b>jmovie-db</b>"
                + "<br>Copyright by Joss Sample"
                + "<br>Licensed under the new BSD License"
                + "<br>http://www.opensource.org/licenses/bsd-license.php"
                + "<hr><small><b>DirChooser</b>"
                + "<br>Copyright Kai Sample"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><small><b>HTTP Components</b>"
                + "<br>Copyright The Apache Software Foundation"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><small><b>Jasypt</b>"
                + "<br>Copyright Lou Sample"
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><small><b>GSon</b>"
                + "<br>Copyright Google Inc."
                + "<br>Licensed under the Apache License, Version 2.0"
                + "<br>http://www.apache.org/licenses/LICENSE-2.0"
                + "<hr><b>ZenveFen is part of the Aperture Science Enrichment Center run by GLaDOS</b>"
                + "<br></center></small></body></html>";
        // setText parses the string through the HTML kit chosen in initComponents; with a plain
        // content type the tags would show as literal text.
        jAboutText.setText(infotext);
        // Moves the caret to the start so the scroll pane opens at the top of the credits instead
        // of where the caret ended after setText.
        jAboutText.setCaretPosition(0);
        // Passing null centers the frame on the screen; this uses the size from pack in
        // initComponents, so it has to come after that call.
        this.setLocationRelativeTo(null);
        this.setAlwaysOnTop(true);
        // The title repeats the version and revision shown in the first line of the text.
        this.setTitle("ZenveFen " + Main.version+" R"+JCommon.getRevision());
        // Replaces the EXIT_ON_CLOSE set in initComponents, so closing this window from its title
        // bar only hides it and leaves the application running.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates the four components held in the fields below; the constructor relies on them
        // existing once this returns.
        jButton_ok = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jAboutText = new javax.swing.JTextPane();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jButton_ok.setText("Ok");
        // The anonymous listener only forwards the click to jButton_okActionPerformed.
        jButton_ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_okActionPerformed(evt);
            }
        });

        jAboutText.setContentType("text/html"); // NOI18N
        // Read-only, so the credits can be scrolled and selected but not edited.
        jAboutText.setEditable(false);
        jScrollPane1.setViewportView(jAboutText);

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resource/splash.png"))); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the splash label spans from the left edge with no gaps, while the scroll
        // pane and the Ok button sit between container gaps; the zero-to-unbounded gap before the
        // button pushes it to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButton_ok)))
                .addContainerGap())
        );
        // Vertically the stack is label, scroll pane, button; the scroll pane prefers 113 pixels,
        // and its unbounded maximum lets it take any extra height when the window grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton_ok)
                .addContainerGap())
        );

        // Sizes the frame to its components' preferred sizes; the centering in the constructor
        // depends on this size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton_okActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_okActionPerformed
        // dispose releases the frame's native resources, unlike the title-bar close, which only
        // hides it.
        dispose();
    }//GEN-LAST:event_jButton_okActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextPane jAboutText;
    private javax.swing.JButton jButton_ok;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
