package rpg;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import unnamed.Graphics;

/**
 * The phone screen: a 240 x 320 canvas in a window, drawn from a back buffer. The keyboard stands
 * in for the keypad: its keys become phone key codes for the current screen.
 */
public final class canvas extends Canvas implements KeyListener, Runnable
{
    private static final BufferedImage buffer = new BufferedImage(ScreenState.screenWidth,
        ScreenState.screenHeight, BufferedImage.TYPE_INT_RGB);

    /** Graphics of the back buffer. */
    public static final Graphics painter = new Graphics(buffer.createGraphics());

    private static canvas instance = null;

    /** Length of a tick of the loop, in milliseconds. */
    public static final int tickMillis = 50;

    /**
     * Opens the window and starts the loop, a tick every tickMillis. Closing the window makes the
     * current screen leave.
     */
    public static void open()
    {
        instance = new canvas();
        instance.setPreferredSize(new Dimension(ScreenState.screenWidth, ScreenState.screenHeight));
        instance.addKeyListener(instance);
        Frame frame = new Frame("Game");
        frame.add(instance);
        frame.setResizable(false);
        frame.pack();
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                ScreenState.switchTo(null);
                System.exit(0);
            }
        });
        frame.setVisible(true);
        instance.requestFocus();
        new Thread(instance).start();
    }

    public void run()
    {
        while (true)
        {
            ScreenState.tick();
            try
            {
                Thread.sleep(tickMillis);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /**
     * Shows the back buffer on the screen.
     */
    public static void flush()
    {
        if (instance != null)
        {
            java.awt.Graphics g = instance.getGraphics();
            if (g != null)
            {
                g.drawImage(buffer, 0, 0, null);
                g.dispose();
                Toolkit.getDefaultToolkit().sync();
            }
        }
    }

    public void paint(java.awt.Graphics g)
    {
        g.drawImage(buffer, 0, 0, null);
    }

    public void update(java.awt.Graphics g)
    {
        paint(g);
    }

    /**
     * Arrows -1 up, -2 down, -3 left, -4 right; Space -5 fire; Enter -6 and Escape -7 the soft
     * keys; digits their characters, 48 to 57.
     */
    public void keyPressed(KeyEvent e)
    {
        int code;
        switch (e.getKeyCode())
        {
            case KeyEvent.VK_UP: code = -1; break;
            case KeyEvent.VK_DOWN: code = -2; break;
            case KeyEvent.VK_LEFT: code = -3; break;
            case KeyEvent.VK_RIGHT: code = -4; break;
            case KeyEvent.VK_SPACE: code = -5; break;
            case KeyEvent.VK_ENTER: code = -6; break;
            case KeyEvent.VK_ESCAPE: code = -7; break;
            default:
                char c = e.getKeyChar();
                if (c < '0' || c > '9')
                {
                    return;
                }
                code = c;
        }
        ScreenState.keyPressed(code);
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }
}
