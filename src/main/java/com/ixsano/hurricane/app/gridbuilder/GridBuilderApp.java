/*
 * Starts the Swing application: main picks a look and feel, then builds the main frame, limits its
 * size to the screen, places it a fifth of the way into the free screen space and shows it on the
 * event thread. The look and feel named in the configuration is tried first, and the system one is
 * used only when that fails. selectJGoodiesLF builds JGoodies Plastic class names from its two
 * arguments and sets the theme through reflection.
 */
package com.ixsano.hurricane.app.gridbuilder;

import com.ixsano.hurricane.init.Config;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.Method;

import javax.swing.UIManager;

public class GridBuilderApp {
    /**
     * When false, the frame keeps the size it set for itself instead of being packed to its
     * preferred size.
     */
    boolean packFrame = false;

    public GridBuilderApp() {
        GridBuilderFrame frame = new GridBuilderFrame();
        if (packFrame) {
            frame.pack();
        } else {
            frame.validate();
        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // For a 1920x1080 screen and a 620x460 frame, the location is (1300/5, 620/5) = (260,
        // 124).
        frame.setLocation((screenSize.width - frameSize.width) / 5, (screenSize.height - frameSize.height) / 5);  // use 1/5 for the position

        // Showing the frame is queued on the event dispatch thread, so it runs after the main
        // thread has finished building the frame.
        EventQueue.invokeLater(new FrameShower(frame));
    }

    private static class FrameShower implements Runnable {
        final Frame frame;

        public FrameShower(Frame frame) {
            this.frame = frame;
        }

        public void run() {
            frame.setVisible(true);
        }
    }

    //Main method
    public static void main(String[] args) {
        try {
            // A failure of the system fallback is only printed, and the frame is still built with
            // the default look and feel.
            if (!selectConfigLF()) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new GridBuilderApp();
    }

    /**
     * Select the look and feel from the Config file
     *
     * If the L&F are not found, do nothing.
     *
     * @return true if L&F found, false otherwise
     */
    public static boolean selectConfigLF() {
        Config config = new Config();

        String strLAF = config.getLookAndFeel();
        try {
            UIManager.setLookAndFeel(strLAF);
            return true;
        } catch (Exception e) {
            System.out.println(strLAF + " L&F not found, revert to default");
        }
        return false;
    }

    public static boolean selectJGoodiesLF(String strPlasticLAFName,
                                           String strPlasticThemeName) {
        String lookAndFeels[] = new String[]{
            "ExtWindows",
            "Plastic",
            "Plastic3D",
            "PlasticXP"
        };

        String[] themes = new String[]{
            "Silver",
            "BrownSugar",
            "DarkStar",

            "ExperienceBlue",
            "ExperienceGreen",

            "DesertBlue",
            "DesertBluer",
            "DesertGreen",
            "DesertRed",
            "DesertYellow",

            "SkyBlue",
            "SkyBluer",
            "SkyBluerTahoma",
            "SkyGreen",
            "SkyKrupp",
            "SkyPink",
            "SkyRed",
            "SkyYellow",
        };

        // L&F
        String strLAFClass = "com.jgoodies.plaf.plastic." + strPlasticLAFName + "LookAndFeel";
        // For example, "Plastic3D" with "SkyBlue" gives
        // com.jgoodies.plaf.plastic.Plastic3DLookAndFeel and
        // com.jgoodies.plaf.plastic.theme.SkyBlue.
        String strThemeClass = "com.jgoodies.plaf.plastic.theme." + strPlasticThemeName;

        try {

            Class lafClass = Class.forName(strLAFClass);

            Class plasticThemeClass = Class.forName("com.jgoodies.plaf.plastic.PlasticTheme");
            Method setMethod = lafClass.getMethod("setMyCurrentTheme", new Class[]{plasticThemeClass});
            if (setMethod != null) {
                Class themeClass = Class.forName(strThemeClass);
                Object[] args = new Object[]{themeClass.newInstance()};
                // The theme is passed to a static method, so there is no target object, and it is
                // set before the look and feel is installed.
                setMethod.invoke(null, args);
            }

            UIManager.setLookAndFeel(strLAFClass);
            return true;
        } catch (Exception e) {
            System.out.println("Plastic L&F " + strPlasticLAFName + " not found, revert to default");
        }
        return false;
    }

}
