package com.ixsano.hurricane.tools;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * For each object, a ToolBar and a Menu can be built in order to simplify
 * interaction of the user with the product. This class is aimed at simplifying
 * the development of such items and avoids painful handling of switch (action) {}
 *
 */
public interface ToolBarMenuOwner extends EventListener {

    public ToolBarMenuBuilder buildToolBarMenu(String label);

    /**
     * key_order is the 0-based position of the entry in its builder's Add calls.
     */
    public void tbmActionPerformed(int key_order, ActionEvent evt);

}
