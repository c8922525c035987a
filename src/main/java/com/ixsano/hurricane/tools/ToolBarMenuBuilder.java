/*
 * Builds a JMenu and a matching JToolBar from a sequence of add calls, numbering the entries 0, 1,
 * 2 in call order. Each entry's menu item and optional toolbar button share one listener. That
 * listener passes the entry's number to the owner's tbmActionPerformed, so the owner tells actions
 * apart by the order in which they were added. Icons are read from images/<key>.gif relative to
 * the owner's class.
 */
package com.ixsano.hurricane.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * For each object, a ToolBar and a Menu can be built in order to simplify
 * interaction of the user with the product. This class is aimed at simplifying
 * the development of such items and avoids painful handling of switch (action) {}
 *
 */
public class ToolBarMenuBuilder {

    private JToolBar jToolBar = new JToolBar();
    private JMenu jMenu = new JMenu();

    private ToolBarMenuOwner parent;
    /**
     * Number for the next entry; it advances on every add, whether or not a toolbar button is
     * made.
     */
    private int key_order;

    public ToolBarMenuBuilder(ToolBarMenuOwner parent, String label) {
        this.parent = parent;
        jMenu.setText(label);

        key_order = 0;
    }

    public void add(String key,
        String menulabel, String tooltips) {

        // The menu item and the button register this same listener, so both report the same
        // number, e.g. the third add reports 2.
        ToolBarMenuActionListener listener =
            new ToolBarMenuActionListener(key_order++);

        JMenuItem jMenuItem = new JMenuItem();
        // Without a menu label the key itself is shown.
        if (menulabel != null) {
            jMenuItem.setText(menulabel);
        } else {
            jMenuItem.setText(key);
        }
        jMenuItem.addActionListener(listener);
        jMenu.add(jMenuItem);

        // Only entries given a tooltip get a toolbar button.
        if (tooltips != null) {
            JButton jButton = new JButton();
            jButton.setIcon(getImageIcon(key));
            jButton.setToolTipText(tooltips);
            jButton.addActionListener(listener);
            jToolBar.add(jButton);
        }
    }

    public JMenu getMenu() {
        return jMenu;
    }

    public JToolBar getToolBar() {
        return jToolBar;
    }

    private ImageIcon getImageIcon(String key) {
        ImageIcon icon = null;

        try {
            // Resolves the icon relative to the owner's class; if this throws, Unknown.gif next to
            // ToolBarMenuBuilder is used instead.
            icon = new ImageIcon(parent.getClass().
                getResource("images/"+key+".gif"));
        } catch(Exception exception) {
            System.out.println("Error: icon '"+key+"' not found ("+
                parent.getClass()+")");
            icon = new ImageIcon(ToolBarMenuBuilder.class.
                getResource("Unknown.gif"));
        }

        return icon;
    }

    class ToolBarMenuActionListener implements ActionListener {

        private int key_order;

        public ToolBarMenuActionListener(int key_order) {
            this.key_order = key_order;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            parent.tbmActionPerformed(key_order, evt);
        }

    }

}
