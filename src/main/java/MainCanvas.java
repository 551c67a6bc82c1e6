/*
 * Runs a full-screen menu and text viewer whose blocking loops and static state all live on the
 * worker thread that enters through run. start loads settings, the soft-key codes and images, then
 * hands control to showMainMenu, whose loop has no exit other than an exception. Screens move on
 * by calling showMenu, showText or showMainMenu from inside their own loops, not by returning to a
 * dispatcher, so the call stack grows with navigation. The platform's key callbacks only write
 * pressedKey and lastKey, and every screen busy-polls those two fields. Drawing goes through the
 * shared graphics field and becomes visible through repaint plus serviceRepaints, or through
 * TextRenderer.flush when softKeyLayout is 6.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Apart from the key callbacks, members are static; the static instance field is how that code
 * reaches the canvas for repainting and getGameAction.
 */
public class MainCanvas extends GameCanvas implements Runnable
{

    /**
     * Passing false keeps key events flowing to keyPressed and keyReleased, which every polling
     * loop depends on; full-screen mode gives the whole display to the canvas.
     */
    public MainCanvas()
    {
        super(false);
        setFullScreenMode(true);
    }

    /**
     * Only copies the off-screen canvasImage, so a repaint shows whatever the static drawing code
     * last put there.
     */
    public void paint(Graphics g)
    {
        g.drawImage(canvasImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Any exception from start, including one thrown deep inside the menu recursion, ends the
     * worker thread without a trace.
     */
    public void run()
    {
        try
        {
            start();
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * lastKey is a one-shot latch that readers reset to zero after reading, so each press is seen
     * once; pressedKey holds the key currently down and drives the polling loops.
     */
    public void keyPressed(int keyCode)
    {
        lastKey = keyCode;
        pressedKey = keyCode;
    }

    /**
     * Any release clears pressedKey, even when a different key went down afterwards; lastKey stays
     * set until a reader consumes it.
     */
    public void keyReleased(int keyCode)
    {
        pressedKey = 0;
    }

    /**
     * Steps the pulse colour by 10 per call through red to green to blue and back. From 255,0,0 in
     * phase 1, 25 calls give red 5 and green 250 and switch to phase 2; 24 more give green 10 and
     * blue 240 and switch to phase 3; 23 more give blue 10 and red 235 and return to phase 1. The
     * phase tests run in order, so a phase set by one test is checked again by the next test in
     * the same call.
     */
    public static void cycleColors()
        throws Exception
    {
        if(colorPhase == 1)
        {
            pulseRed -= 10;
            pulseGreen += 10;
        }
        if(colorPhase == 2)
        {
            pulseGreen -= 10;
            pulseBlue += 10;
        }
        if(colorPhase == 3)
        {
            pulseRed += 10;
            pulseBlue -= 10;
        }
        if((colorPhase == 1) & (pulseRed <= 10))
        {
            colorPhase = 2;
        }
        if((colorPhase == 2) & (pulseGreen <= 10))
        {
            colorPhase = 3;
        }
        if((colorPhase == 3) & (pulseBlue <= 10))
        {
            colorPhase = 1;
        }
    }

    /**
     * Sets redValue, greenValue and blueValue from a theme name. Every test runs, so when more
     * than one matches, the last matching assignment wins, and a name matching none leaves the
     * three values as they were. Callers pass three-character prefixes read from settings, so a
     * settings line starting with "red" gives 255,0,0.
     */
    public static void applyTheme(String s)
        throws Exception
    {
        if(s.compareTo("red") == 0)
        {
            redValue = 255;
            greenValue = 0;
            blueValue = 0;
        }
        if(s.compareTo("") == 0)
        {
            redValue = 255;
            greenValue = 255;
            blueValue = 255;
        }
        if(s.compareTo("") == 0)
        {
            redValue = 0;
            greenValue = 0;
            blueValue = 0;
        }
        if(s.compareTo("") == 0)
        {
            redValue = 0;
            greenValue = 0;
            blueValue = 255;
        }
        if(s.compareTo("") == 0)
        {
            redValue = 0;
            greenValue = 255;
            blueValue = 0;
        }
        if(s.compareTo("") == 0)
        {
            redValue = 255;
            greenValue = 255;
            blueValue = 0;
        }
    }

    /**
     * Clears the whole screen to the themeName colour, then centres backgroundImage, or
     * rotatedBackground when softKeyLayout is 6, if imageMode is 3, which start sets only when the
     * background flag in settings is 'y'. Because applyTheme runs on every call, it overwrites the
     * colour values left by textTheme in start and toggleRotation.
     */
    public static void drawBackground()
        throws Exception
    {
        applyTheme(themeName);
        graphics.setColor(redValue, greenValue, blueValue);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(imageMode == 3)
            if(softKeyLayout == 6)
            {
                graphics.drawImage(rotatedBackground, (screenWidth / 2) - (rotatedBackground.getWidth() / 2), (screenHeight / 2) - (rotatedBackground.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
            } else
            {
                graphics.drawImage(backgroundImage, (screenWidth / 2) - (backgroundImage.getWidth() / 2), (screenHeight / 2) - (backgroundImage.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
            }
    }

    /**
     * Stores the bar's left edge, top and total height for drawScrollBar; showText and showMenu
     * each set them again, since both share these fields.
     */
    public static void setScrollBar(int left, int top, int height)
        throws Exception
    {
        scrollX = left;
        scrollY = top;
        scrollHeight = height;
    }

    /**
     * Pixels kept clear at each end of the bar; the thumb moves over the bar height minus twice
     * this value.
     */
    public static void setScrollMargin(int margin)
        throws Exception
    {
        scrollMargin = margin;
    }

    /**
     * Builds a bar of any height from one scrollImage by clipping pieces of it. The thumb offset
     * is position times track divided by range, and each thumb half is visible times track divided
     * by range, halved. With height 280 and margin 3 the track is 274; with first 0, last 1000,
     * position 100 and visible 280, the thumb begins 27 px below the top margin and each half is
     * 38 px long. A range of zero makes the integer division throw ArithmeticException.
     */
    public static void drawScrollBar(int first, int last, int position, int visible)
        throws Exception
    {
        int trackLength = 0;
        int imageHeight = 0;
        int halfWidth = 0;
        int thumbHalf = 0;
        int offset = 0;
        int range = 0;
        trackLength = scrollHeight - (2 * scrollMargin);
        halfWidth = scrollImage.getWidth() / 2;
        imageHeight = scrollImage.getHeight();
        range = last - first;
        offset = ((position * trackLength) / range);
        thumbHalf = ((visible * trackLength) / range) / 2;
        // the left half of the image holds the track ends, the right half the thumb ends
        graphics.setClip(scrollX, scrollY, halfWidth, scrollHeight / 2);
        graphics.drawImage(scrollImage, scrollX, scrollY, Graphics.LEFT | Graphics.TOP);
        // The lower cap is drawn bottom-aligned to the bar's end, so only the image's bottom rows
        // fall inside the lower clip.
        graphics.setClip(scrollX, scrollY + (scrollHeight / 2), halfWidth, scrollHeight / 2);
        graphics.drawImage(scrollImage, scrollX, scrollY + scrollHeight - imageHeight, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(scrollX, scrollY + scrollMargin + offset, halfWidth, thumbHalf);
        // Drawing halfWidth to the left slides the image's right half into the clip that starts at
        // scrollX.
        graphics.drawImage(scrollImage, scrollX - halfWidth, scrollY + scrollMargin + offset, Graphics.LEFT | Graphics.TOP);
        graphics.setClip(scrollX, scrollY + scrollMargin + offset + thumbHalf, halfWidth, thumbHalf);
        // The lower thumb piece is aligned so the image's bottom meets the thumb's end at offset
        // plus twice thumbHalf.
        graphics.drawImage(scrollImage, scrollX - halfWidth, (scrollY + scrollMargin + offset + thumbHalf + thumbHalf) - imageHeight, Graphics.LEFT | Graphics.TOP);
        // The full-screen clip must be restored, because every later draw call uses this same
        // graphics object.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        ImageScaler.collectGarbage();
    }

    /**
     * Only half of scrollImage is visible at a time, so the bar is half the image's width; text
     * and menu areas subtract this from the screen width.
     */
    public static int scrollBarWidth()
        throws Exception
    {
        int width = 0;
        width = (scrollImage.getWidth() / 2);
        return width;
    }

    /**
     * Plays a two-stage zoom of the image, centred on screen. The first loop draws scale arguments
     * 40 through 70 (31 frames, 100 ms apart) without clearing, so each larger frame covers the
     * one before. After a 200 ms pause, the second loop clears the background before each frame
     * and draws 200, 190 and so on down to 50 (16 frames), ending when percent reaches 40.
     */
    public static void animateSplash(Image image)
        throws Exception
    {
        int percent = 0;
        Image frame = null;
        percent = 40;
        do
        {
            if(percent > 70)
                break;
            frame = ImageScaler.scale(image, percent);
            graphics.drawImage(frame, (screenWidth / 2) - (frame.getWidth() / 2), (screenHeight / 2) - (frame.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
            if(softKeyLayout == 6)
            {
                TextRenderer.flush();
            } else
            {
                instance.repaint();
                instance.serviceRepaints();
            }
            Thread.sleep(100);
            percent++;
        } while(true);
        Thread.sleep(200);
        percent = 200;
        do
        {
            drawBackground();
            frame = ImageScaler.scale(image, percent);
            graphics.drawImage(frame, (screenWidth / 2) - (frame.getWidth() / 2), (screenHeight / 2) - (frame.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
            if(softKeyLayout == 6)
            {
                TextRenderer.flush();
            } else
            {
                instance.repaint();
                instance.serviceRepaints();
            }
            Thread.sleep(100);
            percent -= 10;
        } while(percent > 40);
    }

    /**
     * Writes the current local time as hours and minutes, centred and 2 px above the bottom edge.
     * At 9:05 the text is " 9:05" and at 14:30 it is "14:30", so the string is always five
     * characters.
     */
    public static void drawClock()
        throws Exception
    {
        String s = "";
        int seconds = 0;
        seconds = (int)(System.currentTimeMillis() / 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date((long)seconds * 1000));
        // hours are padded with a space, minutes with a zero
        if(calendar.get(Calendar.HOUR_OF_DAY) < 10)
            s = s + ' ';
        s = s + calendar.get(Calendar.HOUR_OF_DAY);
        s = s + ':';
        if(calendar.get(Calendar.MINUTE) < 10)
            s = s + '0';
        s = s + calendar.get(Calendar.MINUTE);
        TextRenderer.drawText(s, (screenWidth / 2) - (TextRenderer.textWidth(s) / 2), (screenHeight - TextRenderer.lineHeight()) - 2);
    }

    /**
     * Draws one soft-key bar image at the top-left corner and the other 20 px above the bottom
     * edge; these are the 20 px strips that menus and text keep clear.
     */
    public static void drawSoftKeys()
        throws Exception
    {
        graphics.drawImage(softKeyLeftImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(softKeyRightImage, 0, screenHeight - 20, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Shows an exit prompt with two soft-key labels, then spins on pressedKey until it equals the
     * stored okKey or cancelKey. On cancel it clears the back buffer and returns, leaving the
     * caller to repaint its screen; on OK it calls destroyApp.
     */
    public static void confirmExit()
        throws Exception
    {
        String s = "";
        int choice = 0;
        drawBackground();
        drawSoftKeys();
        s = "\u0412\u044B\u0439\u0442\u0438 \u0438\u0437 \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u044B?";
        // A prompt wider than the screen in the bitmap font is drawn with the platform font
        // instead, centred using that font's metrics.
        if(TextRenderer.textWidth(s) > screenWidth)
        {
            graphics.drawString(s, (screenWidth / 2) - (graphics.getFont().stringWidth(s) / 2), (screenHeight / 2) - (graphics.getFont().getHeight() / 2), Graphics.LEFT | Graphics.TOP);
        } else
        {
            TextRenderer.drawText(s, (screenWidth / 2) - (TextRenderer.textWidth(s) / 2), (screenHeight / 2) - (TextRenderer.lineHeight() / 2));
        }
        // With softKeyLayout 6 both labels sit on the right edge, one at the bottom and one at the
        // top; otherwise they take the bottom-left and bottom-right corners.
        if(softKeyLayout == 6)
        {
            TextRenderer.drawText("", screenWidth - TextRenderer.textWidth(""), (screenHeight - TextRenderer.lineHeight()) - 3);
            TextRenderer.drawText("", screenWidth - TextRenderer.textWidth(""), 1);
        } else
        {
            TextRenderer.drawText("", 0, (screenHeight - TextRenderer.lineHeight()) - 3);
            TextRenderer.drawText("", screenWidth - TextRenderer.textWidth(""), (screenHeight - TextRenderer.lineHeight()) - 3);
        }
        if(softKeyLayout == 6)
        {
            TextRenderer.flush();
        } else
        {
            instance.repaint();
            instance.serviceRepaints();
        }
        // The back buffer is cleared right after the prompt is shown; the prompt stays on screen
        // until the next repaint.
        drawBackground();
        Thread.sleep(100);
        // The loop never sleeps, so the thread polls continuously until one of the two stored keys
        // is down.
        do
        {
            if(pressedKey == okKey)
                choice = 1;
            if(pressedKey == cancelKey)
                choice = 2;
            if(choice > 0)
            {
                ImageScaler.collectGarbage();
                Thread.sleep(200);
                if(choice == 1)
                {
                    FW.instance.destroyApp(true);
                    Thread.currentThread().join();
                    Thread.sleep(1000);
                }
                drawBackground();
                return;
            }
        } while(true);
    }

    /**
     * Starts a MIDI file with loop count -1 through SoundPlayer, then waits 100 ms through Pauser.
     * Each 1 ms sleep follows only a call that did not return -1, and a failing call does not stop
     * the next one. Concatenating with "" turns a null name into the text "null".
     */
    public static void playMusic(String s)
        throws Exception
    {
        if(SoundPlayer.playSound(s = "" + s, "audio/midi") != -1)
            Thread.sleep(1);
        if(SoundPlayer.setLoopCount(-1) != -1)
            Thread.sleep(1);
        if(SoundPlayer.startPlayback() != -1)
            Thread.sleep(1);
        Pauser.pause(100);
    }

    /**
     * Asks about sound and stores the answer in soundChoice: 1 for OK, 2 for cancel. showText
     * later reads this value to decide whether to start music. The back buffer is blacked out
     * before the wait, so the question stays visible only until the next repaint, and OK starts
     * "music.mid" in a loop.
     */
    public static void askSound()
        throws Exception
    {
        String s = "";
        s = "\u0412\u043A\u043B\u044E\u0447\u0438\u0442\u044C \u0437\u0432\u0443\u043A?";
        TextRenderer.drawText(s, (screenWidth / 2) - (TextRenderer.textWidth(s) / 2), (screenHeight / 2) - (TextRenderer.lineHeight() / 2));
        TextRenderer.drawText("", 0, (screenHeight - TextRenderer.lineHeight()) - 3);
        TextRenderer.drawText("", screenWidth - TextRenderer.textWidth(""), (screenHeight - TextRenderer.lineHeight()) - 3);
        if(softKeyLayout == 6)
        {
            TextRenderer.flush();
        } else
        {
            instance.repaint();
            instance.serviceRepaints();
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        do
        {
            if(pressedKey == okKey)
                soundChoice = 1;
            if(pressedKey == cancelKey)
                soundChoice = 2;
            if((soundChoice == 1) | (soundChoice == 2))
            {
                ImageScaler.collectGarbage();
                Thread.sleep(200);
                if(soundChoice == 2)
                    Thread.sleep(100);
                if(soundChoice == 1)
                    playMusic("music.mid");
                else
                    Thread.sleep(100);
                return;
            }
        } while(true);
    }

    /**
     * Flips volume between 100 and 0. When vendorName equals siemensVendor, the level is only
     * recorded; otherwise it is passed to VolumeControl and the result is kept in volumeResult.
     */
    public static void toggleVolume()
        throws Exception
    {
        if(volume == 100)
        {
            volume = 0;
        } else
        {
            volume = 100;
        }
        if(vendorName.compareTo(siemensVendor) == 0)
            Thread.sleep(1);
        else
            volumeResult = VolumeControl.setVolume(0, volume);
    }

    /**
     * Rebuilds the text screen in a fixed order: background, scroll bar, text area, soft keys,
     * clock, labels, then shows the frame. The bar appears only when textHeight exceeds the text
     * area height of screenHeight minus 40, so on a 320 px screen a 300 px text gets one and a 250
     * px text does not. mode 2 adds helpText, and s1 is the title.
     */
    public static void redrawText(int textHeight, int mode, String s, String s1)
        throws Exception
    {
        drawBackground();
        if(textHeight > screenHeight - 40)
            drawScrollBar(0, textHeight, TextRenderer.getScrollOffset(), screenHeight - 40);
        // With softKeyLayout 6 the clip is widened to the whole screen before the text area draws.
        if(softKeyLayout == 6)
            graphics.setClip(0, 0, screenWidth, screenHeight);
        TextRenderer.drawTextArea();
        drawSoftKeys();
        drawClock();
        // With softKeyLayout 6 the title goes top-left and rightSoftText top-right; otherwise the
        // title is centred at the top and rightSoftText sits bottom-right.
        if(softKeyLayout == 6)
        {
            TextRenderer.drawText(s1, 5, 1);
            if(mode == 2)
                TextRenderer.drawText(helpText, screenWidth - TextRenderer.textWidth(helpText), (screenHeight - TextRenderer.lineHeight()) - 3);
            TextRenderer.drawText(rightSoftText, screenWidth - TextRenderer.textWidth(rightSoftText), 1);
            TextRenderer.flush();
        } else
        {
            TextRenderer.drawText(s1, (screenWidth / 2) - (TextRenderer.textWidth(s1) / 2), 1);
            if(mode == 2)
                TextRenderer.drawText(helpText, 0, (screenHeight - TextRenderer.lineHeight()) - 3);
            TextRenderer.drawText(rightSoftText, screenWidth - TextRenderer.textWidth(rightSoftText), (screenHeight - TextRenderer.lineHeight()) - 2);
            instance.repaint();
            instance.serviceRepaints();
        }
        ImageScaler.collectGarbage();
    }

    /**
     * Draws a title and a right-hand label and shows the frame. With softKeyLayout 6 both sit on
     * the top line and are flushed through TextRenderer; otherwise the title is centred at the
     * top, the label sits at the bottom right, and the canvas is repainted.
     */
    public static void drawHeader(String s, String s1)
        throws Exception
    {
        if(softKeyLayout == 6)
        {
            TextRenderer.drawText(s, 5, 1);
            TextRenderer.drawText(s1, screenWidth - TextRenderer.textWidth(s1), 1);
            TextRenderer.flush();
        } else
        {
            TextRenderer.drawText(s, (screenWidth / 2) - (TextRenderer.textWidth(s) / 2), 1);
            TextRenderer.drawText(s1, screenWidth - TextRenderer.textWidth(s1), (screenHeight - TextRenderer.lineHeight()) - 2);
            instance.repaint();
            instance.serviceRepaints();
        }
        ImageScaler.collectGarbage();
    }

    /**
     * Toggles between upright and 90-degree text: layout 0 or 1 becomes 6 with TRANS_ROT90, and
     * any other value becomes 1 with TRANS_NONE. Screen size is then read again from canvasImage
     * and the clip widened to match. Nothing is painted here, so callers rebuild their screen
     * right after.
     */
    public static void toggleRotation()
        throws Exception
    {
        if((softKeyLayout == 0) | (softKeyLayout == 1))
        {
            TextRenderer.setRotation(Sprite.TRANS_ROT90);
            softKeyLayout = 6;
        } else
        {
            TextRenderer.setRotation(Sprite.TRANS_NONE);
            softKeyLayout = 1;
        }
        ImageScaler.collectGarbage();
        applyTheme(textTheme);
        screenWidth = canvasImage.getWidth();
        screenHeight = canvasImage.getHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Shows the text resource text/s under title s1 with scrolling, auto-scroll, image and music
     * directives and an optional link list, and returns once cancel is down. textMode is set to 1
     * on entry and to 0 if the link list is opened. Callers read textMode after the call, since a
     * 0 means MenuList now holds the links and the caller's menu must be rebuilt.
     */
    public static void showText(String s, String s1)
        throws Exception
    {
        String s2 = "";
        String s3 = "";
        String labels[] = null;
        String targets[] = null;
        int count = 0;
        int mode = 0;
        int listBuilt = 0;
        int textHeight = 0;
        int i = 0;
        Image.createImage(1, 1);
        // At most 16 link labels and targets are kept, and empty strings fill the unused slots.
        labels = new String[16];

        i = 0;
        do
        {
            if(i > 15)
                break;
            labels[i] = new String();
            i++;
        } while(true);

        targets = new String[16];

        for(i = 0; i <= 15; i++)
            targets[i] = new String();

        textMode = 1;
        // A title that is both wider than the room left beside rightSoftText and longer than 17
        // characters is cut to 17 characters plus "...", 20 in all; a long title that still fits
        // is kept whole.
        if(TextRenderer.textWidth(s1) > screenWidth - 15 - TextRenderer.textWidth(rightSoftText) & s1.length() > 17)
        {
            s1 = s1.substring(0, 17);
            s1 = s1 + "...";
        }
        ResourceReader.open("text/" + s);
        do
        {
            s2 = ResourceReader.readLine();
            // "[I" inserts an image whose file name is on the next line
            if(SafeParser.charAtSafe(ResourceReader.remapChars(s2), 0) == '[' & SafeParser.charAtSafe(ResourceReader.remapChars(s2), 1) == 'I')
            {
                // The directive line becomes a numbered marker such as "[IMG 0]", and the image is
                // added to TextRenderer in the same order. imageCounter is reset only in start, so
                // numbering continues from one text to the next.
                s2 = "[IMG " + imageCounter;
                s2 = s2 + ']';
                imageCounter++;
                String imageName = ResourceReader.remapChars(ResourceReader.readLine());
                TextRenderer.addImage(Image.createImage("/img/" + imageName));
                ImageScaler.collectGarbage();
            }
            // "[M" switches the music to the file named on the next line
            if(SafeParser.charAtSafe(ResourceReader.remapChars(s2), 0) == '[' & SafeParser.charAtSafe(ResourceReader.remapChars(s2), 1) == 'M')
            {
                // The running track is stopped before the new one starts, and the new one plays
                // only when soundChoice is 1. The line after the file name then replaces the
                // directive; it is still tested for "###" but not for "[I".
                String musicName = ResourceReader.remapChars(ResourceReader.readLine());
                SoundPlayer.stopPlayback();
                if(soundChoice == 1)
                    playMusic(musicName);
                s2 = ResourceReader.readLine();
            }
            // "###" ends the text; pairs of label and target lines follow up to the next "###"
            if(s2.compareTo("###") == 0)
            {
                // count starts at 1 because the first pair goes to index 0 before the loop. The
                // loop stops at "###" or once 16 pairs are stored. A label followed directly by
                // "###" is left out, since count rises only after its target. With A, a, B, b and
                // then "###", count ends at 2. mode becomes 2 only when at least one label exists,
                // and that is what lets OK open the list.
                count = 1;
                s2 = ResourceReader.remapChars(ResourceReader.readLine());
                if(s2.compareTo("###") != 0)
                {
                    labels[0] = s2;
                    mode = 2;
                    s2 = ResourceReader.remapChars(ResourceReader.readLine());
                    if(s2.compareTo("###") != 0)
                    {
                        targets[0] = s2;
                        do
                        {
                            s2 = ResourceReader.remapChars(ResourceReader.readLine());
                            if(s2.compareTo("###") == 0 | count > 15)
                                break;
                            labels[count] = s2;
                            s2 = ResourceReader.remapChars(ResourceReader.readLine());
                            if(s2.compareTo("###") == 0)
                                break;
                            targets[count] = s2;
                            count++;
                        } while(true);
                    }
                }
                break;
            }
            // Each kept line is remapped and followed by '\r', so s3 always ends with one.
            s2 = ResourceReader.remapChars(s2);
            s3 = s3 + s2;
            s3 = s3 + '\r';
        } while(true);
        ResourceReader.close();
        ImageScaler.collectGarbage();
        // The bar sits flush right between the 20 px strips at the top and bottom, and the text
        // area takes the rest of the width.
        setScrollBar((screenWidth - scrollBarWidth()), 20, screenHeight - 40);
        setScrollMargin(3);
        drawBackground();
        TextRenderer.setTextArea(0, 20, screenWidth - scrollBarWidth(), screenHeight - 40);
        // The result is used as the text's height in pixels: it is compared with the area height
        // and passed to drawScrollBar as the range end.
        textHeight = TextRenderer.layoutText(s3, 0);
        redrawText(textHeight, mode, s, s1);
        TextRenderer.getScrollOffset();
        // Auto-scroll speed is declared outside the key loop, so a speed set in one auto-scroll
        // run carries over to the next within this call.
        int speed = 2;
        do
        {
            // pressedKey is copied first because the event thread can clear it at any moment; a
            // zero is kept as no action instead of being passed to getGameAction.
            gameAction = pressedKey;
            if(gameAction != 0)
                gameAction = instance.getGameAction(gameAction);
            else
                gameAction = 0;
            // In the upright layout UP and DOWN move 5 px and LEFT and RIGHT move 40 px. With
            // softKeyLayout 6, UP and DOWN move 40 px and LEFT and RIGHT move 5 px, with RIGHT
            // scrolling up.
            if(gameAction == DOWN)
            {
                if(softKeyLayout == 6)
                    TextRenderer.scrollDown(40);
                else
                    TextRenderer.scrollDown(5);
                redrawText(textHeight, mode, s, s1);
            }
            if(gameAction == UP)
            {
                if(softKeyLayout == 6)
                    TextRenderer.scrollUp(40);
                else
                    TextRenderer.scrollUp(5);
                redrawText(textHeight, mode, s, s1);
            }
            if(gameAction == RIGHT)
            {
                if(softKeyLayout == 6)
                    TextRenderer.scrollUp(5);
                else
                    TextRenderer.scrollDown(40);
                redrawText(textHeight, mode, s, s1);
            }
            if(gameAction == LEFT)
            {
                if(softKeyLayout == 6)
                    TextRenderer.scrollDown(5);
                else
                    TextRenderer.scrollUp(40);
                redrawText(textHeight, mode, s, s1);
            }
            // lastKey is read and cleared together, so one press of 5 switches auto-scroll only
            // once.
            int key = lastKey;
            lastKey = 0;
            // key 5 starts and stops automatic scrolling
            if(key == KEY_NUM5)
            {
                Thread.sleep(200);
                // Each pass scrolls by speed and redraws with the speed after the title, as in
                // "Title - 3". DOWN raises and UP lowers the speed, or LEFT and RIGHT when
                // softKeyLayout is 6, and the speed never goes below 0. There is no sleep, so a
                // held key changes the speed once per redraw. Cancel leaves through the screen
                // saved in currentScreen and currentArg, not back to the plain text view.
                do
                {
                    int nextKey = lastKey;
                    lastKey = 0;
                    if(nextKey == KEY_NUM5)
                    {
                        Thread.sleep(100);
                        redrawText(textHeight, mode, s, s1);
                        break;
                    }
                    if(pressedKey == cancelKey)
                    {
                        if(currentScreen.compareTo("menu") == 0)
                            showMainMenu();
                        else
                            showMenu(currentScreen, currentArg);
                    }
                    if(pressedKey == KEY_STAR)
                        toggleVolume();
                    if(softKeyLayout == 6)
                    {
                        if(pressedKey != 0 && instance.getGameAction(pressedKey) == LEFT)
                            speed++;
                        if(pressedKey != 0 && instance.getGameAction(pressedKey) == RIGHT)
                            speed--;
                    } else
                    {
                        if(pressedKey != 0 && instance.getGameAction(pressedKey) == DOWN)
                            speed++;
                        if(pressedKey != 0 && instance.getGameAction(pressedKey) == UP)
                            speed--;
                    }
                    if(speed <= 0)
                        speed = 0;
                    TextRenderer.scrollDown(speed);
                    redrawText(textHeight, mode, s, s1 + " - " + speed);
                } while(true);
            }
            // A held star key toggles volume, and the 200 ms pause limits how often it flips.
            if(pressedKey == KEY_STAR)
            {
                Thread.sleep(200);
                toggleVolume();
            }
            // OK opens the link list only when the text had links. listBuilt keeps the list from
            // being rebuilt on later OK presses in this call.
            if((pressedKey == okKey) & (mode == 2))
            {
                drawBackground();
                textMode = 0;
                if(listBuilt < 1)
                {
                    listBuilt = 2;
                    MenuList.init();
                    MenuList.setHighlightImage(cursorImage);
                    MenuList.setArea(0, 20, screenWidth, screenHeight - 40);
                    MenuList.setColors(0, 0);
                    i = 0;
                    do
                    {
                        if(i > count - 1)
                            break;
                        MenuList.addItem(MenuList.getBlankImage(), labels[i]);
                        i++;
                    } while(true);
                    drawBackground();
                }
                MenuList.paint();
                drawSoftKeys();
                drawClock();
                drawHeader(helpText, rightSoftText);
                do
                {
                    gameAction = pressedKey;
                    if(gameAction != 0)
                        gameAction = instance.getGameAction(gameAction);
                    else
                        gameAction = 0;
                    // At the last link the code calls moveDownBy(0) instead of moveDown, and at
                    // the first it calls moveDownBy(count - 1) instead of moveUp. The 150 ms pause
                    // keeps a held key from rushing through the list.
                    if(softKeyLayout == 6)
                    {
                        if(gameAction == LEFT)
                        {
                            if(MenuList.getItemIndex() == count - 1)
                                MenuList.moveDownBy(0);
                            else
                                MenuList.moveDown();
                            MenuList.paint();
                            TextRenderer.setFontStyle(0);
                            drawSoftKeys();
                            drawClock();
                            drawHeader(helpText, rightSoftText);
                            Thread.sleep(150);
                        }
                        if(gameAction == RIGHT)
                        {
                            if(MenuList.getItemIndex() == 0)
                                MenuList.moveDownBy(count - 1);
                            else
                                MenuList.moveUp();
                            MenuList.paint();
                            TextRenderer.setFontStyle(0);
                            drawSoftKeys();
                            drawClock();
                            drawHeader(helpText, rightSoftText);
                            Thread.sleep(150);
                        }
                    } else
                    {
                        if(gameAction == DOWN)
                        {
                            if(MenuList.getItemIndex() == count - 1)
                                MenuList.moveDownBy(0);
                            else
                                MenuList.moveDown();
                            MenuList.paint();
                            TextRenderer.setFontStyle(0);
                            drawSoftKeys();
                            drawClock();
                            drawHeader(helpText, rightSoftText);
                            Thread.sleep(150);
                        }
                        if(gameAction == UP)
                        {
                            if(MenuList.getItemIndex() == 0)
                                MenuList.moveDownBy(count - 1);
                            else
                                MenuList.moveUp();
                            MenuList.paint();
                            TextRenderer.setFontStyle(0);
                            drawSoftKeys();
                            drawClock();
                            drawHeader(helpText, rightSoftText);
                            Thread.sleep(150);
                        }
                    }
                    // FIRE, or a selection made by touch, opens the target paired with the
                    // highlighted index through ItemLoader; only the matching index opens.
                    if(((pressedKey != 0 ? instance.getGameAction(pressedKey) : 0) == FIRE) | (MenuList.consumeSelection() == 1))
                    {
                        Thread.sleep(100);
                        i = 0;
                        do
                        {
                            if(i > count - 1)
                                break;

                            if(MenuList.getItemIndex() == i)
                                ItemLoader.open(targets[i]);
                            i++;
                        } while(true);
                    }
                    // A pointer press moves the highlight to the touched row and shows the result
                    // at once.
                    if(PointerCanvas.isPressed() == 1)
                    {
                        MenuList.selectAt(PointerCanvas.getPressX(), PointerCanvas.getPressY());
                        MenuList.paint();
                        if(softKeyLayout == 6)
                        {
                            TextRenderer.flush();
                        } else
                        {
                            instance.repaint();
                            instance.serviceRepaints();
                        }
                    }
                    // The highlight update runs only in the upright layout.
                    if(softKeyLayout != 6)
                    {
                        Thread.sleep(5);
                        MenuList.updateHighlight();
                    }
                    Thread.sleep(5);
                } while(pressedKey != cancelKey);
                // After the list is left, the text is drawn again. If cancel is still down after
                // the 200 ms pause, the outer loop sees it too and showText ends as well.
                Thread.sleep(200);
                redrawText(textHeight, mode, s, s1);
            }
        } while(pressedKey != cancelKey);
        // On leaving, the text's music is stopped and "music.mid" restarts if sound is on. The
        // scroll offset is reset so the next text opens at the top.
        SoundPlayer.stopPlayback();
        if(soundChoice == 1)
            playMusic("music.mid");
        ImageScaler.collectGarbage();
        drawBackground();
        TextRenderer.setScroll(0);
        Thread.sleep(100);
    }

    /**
     * Shows the menu page read from resource s under title s1, keeping a history of pages indexed
     * by menuDepth in pageNames, pageTitles and pageCursor. The page is read as pairs of label and
     * target lines. Its loop never returns: going back, rotating and choosing an item all continue
     * by calling showMainMenu, showMenu or showText from inside the loop.
     */
    public static void showMenu(String s, String s1)
        throws Exception
    {
        String s2 = "";
        String s3 = "";
        int count = 0;
        int hasImage = 0;
        Image image = null;
        String labels[] = null;
        String targets[] = null;

        // Up to 101 label and target pairs fit, and every slot is pre-filled with an empty string.
        labels = new String[101];

        for(int i = 0; i <= 100; i++)
            labels[i] = new String();

        targets = new String[101];

        for(int j = 0; j <= 100; j++)
            targets[j] = new String();

        image = Image.createImage(1, 1);
        // Re-entering the page already on top of the history, which happens after going back,
        // rotating or closing a text whose link list was used, does not push it again; any other
        // page is pushed. Depth is raised before storing, so index 0 is never written here, and a
        // push that would reach 51 goes to the main menu instead.
        if(pageNames[menuDepth].compareTo(s) == 0 & pageTitles[menuDepth].compareTo(s1) == 0)
        {
            Thread.sleep(100);
        } else
        {
            menuDepth++;
            if(menuDepth >= 51)
                showMainMenu();
            pageNames[menuDepth] = s;
            pageTitles[menuDepth] = s1;
        }
        ImageScaler.collectGarbage();
        TextRenderer.setFontStyle(0);
        // The title is cut when centring it would start left of the screen edge and it is longer
        // than 17 characters, using the same 17-plus-"..." cut as showText.
        if(screenWidth / 2 - TextRenderer.textWidth(s1) / 2 < 0 & s1.length() > 17)
        {
            s1 = s1.substring(0, 17);
            s1 = s1 + "...";
        }
        ResourceReader.open("" + s);
        count = 0;
        // pairs of label and target lines up to "###"; an "[I" pair names an image shown above the list
        do
        {
            s2 = ResourceReader.remapChars(ResourceReader.readLine());
            if(s2.compareTo("###") == 0)
                break;
            // An image pair sets hasImage and loads its file from /img/. It is not counted among
            // the items, so it may appear anywhere in the list, and a later image pair replaces an
            // earlier one.
            if(SafeParser.charAtSafe(s2, 0) == '[' & SafeParser.charAtSafe(s2, 1) == 'I')
            {
                hasImage = 1;
            } else
            {
                labels[count] = s2;
            }
            s3 = ResourceReader.remapChars(ResourceReader.readLine());
            if(s3.compareTo("###") == 0)
                break;
            if(SafeParser.charAtSafe(s2, 0) == '[' & SafeParser.charAtSafe(s2, 1) == 'I')
            {
                image = Image.createImage("/img/" + s3);
            } else
            {
                targets[count] = s3;
                count++;
            }
        } while(true);
        // Each item takes one text line; this total chooses the layout and whether a scroll bar is
        // drawn.
        int listHeight = count * TextRenderer.lineHeight();
        ResourceReader.close();
        ImageScaler.collectGarbage();
        Thread.sleep(100);
        drawBackground();
        drawSoftKeys();
        MenuList.init();
        MenuList.setHighlightImage(cursorImage);
        int top;
        int height;
        // With an image, it sits half a line below the top strip and the list starts half a line
        // below the image; on a 320 px screen with 16 px lines and a 60 px image, that puts the
        // image at y 28 and the list at 96, with 204 px of height. Without an image, a list that
        // fills the band starts at 20, while a shorter one is centred, so 5 items of 16 px on 320
        // px start at 120.
        if(hasImage == 1)
        {
            graphics.drawImage(image, (screenWidth / 2) - (image.getWidth() / 2), 20 + (TextRenderer.lineHeight() / 2), Graphics.LEFT | Graphics.TOP);
            top = 20 + (TextRenderer.lineHeight() / 2) + image.getHeight();
            top += TextRenderer.lineHeight() / 2;
            height = screenHeight - (40 + image.getHeight() + TextRenderer.lineHeight());
        } else
            if(listHeight >= screenHeight - 40)
            {
                top = 20;
                height = screenHeight - 40;
            } else
            {
                top = (screenHeight / 2) - ((TextRenderer.lineHeight() * count) / 2);
                height = screenHeight - 40;
            }
        MenuList.setArea(0, top, screenWidth, height);
        setScrollBar((screenWidth - scrollBarWidth()), top, height);
        setScrollMargin(3);
        MenuList.setColors(0, 0);
        int n = 0;
        do
        {
            if(n > count - 1)
                break;
            MenuList.addItem(MenuList.getBlankImage(), labels[n]);
            n++;
        } while(true);
        // The scroll bar's range ends at lastIndex, its position is getItemIndex minus
        // getSelectedIndex, and its visible amount is how many cursor-image heights fit in the
        // list height.
        int lastIndex = count - 1;
        MenuList.paint();
        // The cursor goes back to the entry stored for this depth, which is set when an item is
        // chosen and cleared on going back.
        MenuList.moveDownBy(pageCursor[menuDepth]);
        MenuList.paint();
        drawSoftKeys();
        drawClock();
        if(listHeight > height)
            drawScrollBar(0, lastIndex, 0, height / cursorImage.getHeight());
        drawHeader(s1, rightSoftText);
        do
        {
            ImageScaler.collectGarbage();
            gameAction = pressedKey;
            if(gameAction != 0)
                gameAction = instance.getGameAction(gameAction);
            else
                gameAction = 0;
            if(softKeyLayout == 6)
            {
                if(gameAction == LEFT)
                {
                    if(MenuList.getItemIndex() == count - 1)
                        MenuList.moveDownBy(0);
                    else
                        MenuList.moveDown();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    if(listHeight > height)
                        drawScrollBar(0, lastIndex, MenuList.getItemIndex() - MenuList.getSelectedIndex(), height / cursorImage.getHeight());
                    drawHeader(s1, rightSoftText);
                    Thread.sleep(150);
                }
                if(gameAction == RIGHT)
                {
                    if(MenuList.getItemIndex() == 0)
                        MenuList.moveDownBy(count - 1);
                    else
                        MenuList.moveUp();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    if(listHeight > height)
                        drawScrollBar(0, lastIndex, MenuList.getItemIndex() - MenuList.getSelectedIndex(), height / cursorImage.getHeight());
                    drawHeader(s1, rightSoftText);
                    Thread.sleep(150);
                }
            } else
            {
                if(gameAction == DOWN)
                {
                    if(MenuList.getItemIndex() == count - 1)
                        MenuList.moveDownBy(0);
                    else
                        MenuList.moveDown();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    if(listHeight > height)
                        drawScrollBar(0, lastIndex, MenuList.getItemIndex() - MenuList.getSelectedIndex(), height / cursorImage.getHeight());
                    drawHeader(s1, rightSoftText);
                    Thread.sleep(150);
                }
                if(gameAction == UP)
                {
                    if(MenuList.getItemIndex() == 0)
                        MenuList.moveDownBy(count - 1);
                    else
                        MenuList.moveUp();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    if(listHeight > height)
                        drawScrollBar(0, lastIndex, MenuList.getItemIndex() - MenuList.getSelectedIndex(), height / cursorImage.getHeight());
                    drawHeader(s1, rightSoftText);
                    Thread.sleep(150);
                }
            }
            // Going back releases the page image, clears this depth's cursor and pops the history,
            // clamping at 0. Depth 0 leads to the main menu; any other depth shows the previous
            // page again, which finds itself on top and is not pushed.
            if(pressedKey == cancelKey)
            {
                Thread.sleep(100);
                if(hasImage == 1)
                {
                    hasImage = 0;
                    image = blankImage;
                    ImageScaler.collectGarbage();
                }
                pageCursor[menuDepth] = 0;
                menuDepth--;
                if(menuDepth <= 0)
                    menuDepth = 0;
                if(menuDepth == 0)
                    showMainMenu();
                else
                    showMenu(pageNames[menuDepth], pageTitles[menuDepth]);
            }
            // Key 0 switches rotation and rebuilds this same page for the new layout, with the
            // cursor from pageCursor rather than the current highlight.
            if(pressedKey == KEY_NUM0)
            {
                toggleRotation();
                showMenu(s, s1);
            }
            // The star toggles volume once per press through the lastKey latch.
            int key = lastKey;
            lastKey = 0;
            if(key == KEY_STAR)
                toggleVolume();
            // Choosing an item saves this page in currentScreen and currentArg, which auto-scroll
            // in showText uses on cancel, and stores the cursor for this depth before opening the
            // target.
            if(((pressedKey != 0 ? instance.getGameAction(pressedKey) : 0) == FIRE) | (MenuList.consumeSelection() == 1))
            {
                currentScreen = new String(s);
                currentArg = new String(s1);
                Thread.sleep(100);
                n = 0;
                do
                {
                    if(n > count - 1)
                        break;

                    if(MenuList.getItemIndex() == n)
                    {
                        int selected = MenuList.getItemIndex();
                        pageCursor[menuDepth] = selected;
                        // targets ending in 'u' open another menu, the rest open a text
                        if(targets[n].substring(targets[n].length() - 1, targets[n].length()).compareTo(String.valueOf('u')) == 0)
                        {
                            showMenu(targets[n], labels[n]);
                        } else
                        {
                            showText(targets[n], labels[n]);
                            // If the text used its link list, MenuList no longer holds this page,
                            // so the page is rebuilt. Otherwise it is repainted in place, and the
                            // scroll-bar geometry that showText replaced is set back.
                            if(textMode == 0)
                                showMenu(s, s1);
                            MenuList.paint();
                            TextRenderer.setFontStyle(0);
                            drawSoftKeys();
                            graphics.drawImage(image, (screenWidth / 2) - (image.getWidth() / 2), 20 + (TextRenderer.lineHeight() / 2), Graphics.LEFT | Graphics.TOP);
                            drawClock();
                            setScrollBar((screenWidth - scrollBarWidth()), top, height);
                            setScrollMargin(3);
                            if(listHeight > height)
                                drawScrollBar(0, lastIndex, MenuList.getItemIndex() - MenuList.getSelectedIndex(), height / cursorImage.getHeight());
                            drawHeader(s1, rightSoftText);
                            ImageScaler.collectGarbage();
                            Thread.sleep(150);
                        }
                    }
                    n++;
                } while(true);
            }
            // A pointer press moves the highlight to the touched row and redraws the bar to match.
            if(PointerCanvas.isPressed() == 1)
            {
                MenuList.selectAt(PointerCanvas.getPressX(), PointerCanvas.getPressY());
                MenuList.paint();
                if(listHeight > height)
                    drawScrollBar(0, lastIndex, MenuList.getItemIndex() - MenuList.getSelectedIndex(), height / cursorImage.getHeight());
                if(softKeyLayout == 6)
                {
                    TextRenderer.flush();
                } else
                {
                    instance.repaint();
                    instance.serviceRepaints();
                }
            }
            if(softKeyLayout != 6)
                MenuList.updateHighlight();
            Thread.sleep(5);
        } while(true);
    }

    /**
     * Shows the fixed four-item main menu; its loop has no exit other than an exception. The
     * cursor starts at menuSelection, which is reset to 0 straight after, so only a re-entry that
     * set it just before, after rotating or after a choice, gets its position back. Item 0 opens
     * showMenu with firstMenuItem as the title, items 1 and 2 show help.txt and about.txt, and
     * item 3 and cancel both open the exit prompt.
     */
    public static void showMainMenu()
        throws Exception
    {
        currentScreen = new String("menu");
        ImageScaler.collectGarbage();
        Thread.sleep(100);
        TextRenderer.setFontStyle(0);
        drawBackground();
        drawSoftKeys();
        MenuList.init();
        MenuList.setHighlightImage(cursorImage);
        // The list area is centred for four lines of text.
        MenuList.setArea(0, (screenHeight / 2) - ((TextRenderer.lineHeight() * 4) / 2), screenWidth, screenHeight - 40);
        MenuList.setColors(0, 0);
        MenuList.addItem(MenuList.getBlankImage(), firstMenuItem);
        MenuList.addItem(MenuList.getBlankImage(), "");
        MenuList.addItem(MenuList.getBlankImage(), "\u041E \u041F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u0435");
        MenuList.addItem(MenuList.getBlankImage(), "");
        MenuList.paint();
        MenuList.moveDownBy(menuSelection);
        menuSelection = 0;
        MenuList.paint();
        drawSoftKeys();
        drawClock();
        drawHeader(menuTitle, menuLabel);
        do
        {
            gameAction = pressedKey;
            if(gameAction != 0)
                gameAction = instance.getGameAction(gameAction);
            else
                gameAction = 0;
            if(softKeyLayout == 6)
            {
                // The four items run from index 0 to 3; at 3 the code calls moveDownBy(0), and at
                // 0 it calls moveDownBy(3).
                if(gameAction == LEFT)
                {
                    if(MenuList.getItemIndex() == 3)
                        MenuList.moveDownBy(0);
                    else
                        MenuList.moveDown();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    drawHeader(menuTitle, menuLabel);
                    Thread.sleep(150);
                }
                if(gameAction == RIGHT)
                {
                    if(MenuList.getItemIndex() == 0)
                        MenuList.moveDownBy(3);
                    else
                        MenuList.moveUp();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    drawHeader(menuTitle, menuLabel);
                    Thread.sleep(150);
                }
            } else
            {
                if(gameAction == DOWN)
                {
                    if(MenuList.getItemIndex() == 3)
                        MenuList.moveDownBy(0);
                    else
                        MenuList.moveDown();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    drawHeader(menuTitle, menuLabel);
                    Thread.sleep(150);
                }
                if(gameAction == UP)
                {
                    if(MenuList.getItemIndex() == 0)
                        MenuList.moveDownBy(3);
                    else
                        MenuList.moveUp();
                    MenuList.paint();
                    TextRenderer.setFontStyle(0);
                    drawSoftKeys();
                    drawClock();
                    drawHeader(menuTitle, menuLabel);
                    Thread.sleep(150);
                }
            }
            // An extra 100 ms in each pass makes this menu poll more slowly than the others.
            Thread.sleep(100);
            // If the user declines the exit prompt, the menu is painted again over the cleared
            // buffer.
            if(pressedKey == cancelKey)
            {
                Thread.sleep(100);
                confirmExit();
                MenuList.paint();
                drawSoftKeys();
                drawClock();
                drawHeader(menuTitle, menuLabel);
            }
            // The highlighted item is saved before rotating, so the rebuilt menu reopens on it.
            if(pressedKey == KEY_NUM0)
            {
                toggleRotation();
                menuSelection = MenuList.getItemIndex();
                showMainMenu();
            }
            if(((pressedKey != 0 ? instance.getGameAction(pressedKey) : 0) == FIRE) | (MenuList.consumeSelection() == 1))
            {
                Thread.sleep(100);
                // The choice is saved so that a rebuilt main menu, after a text link list or after
                // going back from showMenu, reopens on the same item.
                menuSelection = MenuList.getItemIndex();
                if(MenuList.getItemIndex() == 0)
                    showMenu("", firstMenuItem);
                if(MenuList.getItemIndex() == 1)
                {
                    showText("help.txt", "");
                    // A text whose link list was used leaves MenuList changed, so the main menu is
                    // rebuilt rather than repainted.
                    if(textMode == 0)
                        showMainMenu();
                    MenuList.paint();
                    drawSoftKeys();
                    drawClock();
                    drawHeader(menuTitle, menuLabel);
                }
                if(MenuList.getItemIndex() == 2)
                {
                    showText("about.txt", "\u041E \u043F\u0440\u043E\u0433\u0440\u0430\u043C\u043C\u0435");
                    if(textMode == 0)
                        showMainMenu();
                    MenuList.paint();
                    drawSoftKeys();
                    drawClock();
                    drawHeader(menuTitle, menuLabel);
                }
                if(MenuList.getItemIndex() == 3)
                {
                    confirmExit();
                    MenuList.paint();
                    drawSoftKeys();
                    drawClock();
                    TextRenderer.drawText("", (screenWidth / 2) - (TextRenderer.textWidth("") / 2), 1);
                    TextRenderer.drawText(menuLabel, screenWidth - TextRenderer.textWidth(menuLabel), (screenHeight - TextRenderer.lineHeight()) - 2);
                    if(softKeyLayout == 6)
                    {
                        TextRenderer.flush();
                    } else
                    {
                        instance.repaint();
                        instance.serviceRepaints();
                    }
                    ImageScaler.collectGarbage();
                }
            }
            if(PointerCanvas.isPressed() == 1)
            {
                MenuList.selectAt(PointerCanvas.getPressX(), PointerCanvas.getPressY());
                MenuList.paint();
                if(softKeyLayout == 6)
                {
                    TextRenderer.flush();
                } else
                {
                    instance.repaint();
                    instance.serviceRepaints();
                }
            }
            if(softKeyLayout != 6)
            {
                Thread.sleep(5);
                MenuList.updateHighlight();
            }
            Thread.sleep(5);
        } while(true);
    }

    /**
     * Resets every static field, then runs the start-up sequence in order: a loading message;
     * settings; font, theme and images; the soft-key codes; the splash; an optional sound
     * question; the logo; the background; and finally the main menu. sys/settings.txt is read as
     * five lines: the title of the first menu item, the background theme, the text theme, a
     * background-image flag and a music flag. Each flag is its line's first character compared
     * with 'y'.
     */
    public static void start()
        throws Exception
    {
        int l = 0;
        String s = "";
        random = new Random();
        loopCounter = new int[25];

        lastKey = 0;
        pressedKey = 0;
        screenWidth = 0;
        screenHeight = 0;
        gameFlag = 0;
        pulseRed = 0;
        pulseGreen = 0;
        pulseBlue = 0;
        colorPhase = 0;
        gameAction = 0;
        soundState = 0;
        cancelKey = 0;
        okKey = 0;
        spareFlag = 0;
        savedSlot = 0;
        frameCount = 0;
        spareCounter = 0;
        redValue = 0;
        greenValue = 0;
        blueValue = 0;
        menuSelection = 0;
        softKeyLayout = 0;
        menuDepth = 0;
        textMode = 0;
        imageCounter = 0;
        soundChoice = 0;
        scrollX = 0;
        scrollY = 0;
        scrollHeight = 0;
        scrollMargin = 0;
        loadedText = new String();
        menuLabel = new String();
        rightSoftText = new String();
        vendorName = new String();
        siemensVendor = new String();
        sonyVendor = new String();
        nokiaVendor = new String();
        deviceName = new String();
        rightHint = new String();
        leftHint = new String();
        currentScreen = new String();
        currentArg = new String();
        firstMenuItem = new String();
        menuTitle = new String();
        helpText = new String();
        textTheme = new String();
        themeName = new String();
        musicKey = 0;
        showBackground = 0;
        imageMode = 0;
        volume = 0;
        volumeResult = 0;
        spareInt2 = 0;
        spareInt = 0;
        logoImage = Image.createImage(1, 1);
        backgroundImage = Image.createImage(1, 1);
        cursorImage = Image.createImage(1, 1);
        blankImage = Image.createImage(1, 1);
        splashImage = Image.createImage(1, 1);
        scrollImage = Image.createImage(1, 1);
        softKeyLeftImage = Image.createImage(1, 1);
        softKeyRightImage = Image.createImage(1, 1);
        rotatedBackground = Image.createImage(1, 1);
        pageNames = new String[51];

        l = 0;
        do
        {
            if(l > 50)
                break;
            pageNames[l] = new String();
            l++;
        } while(true);

        pageTitles = new String[51];

        l = 0;
        do
        {
            if(l > 50)
                break;
            pageTitles[l] = new String();
            l++;
        } while(true);

        pageCursor = new int[51];

        // Screen size comes from canvasImage, so all layout follows the off-screen image.
        screenWidth = canvasImage.getWidth();
        screenHeight = canvasImage.getHeight();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(255, 255, 255);
        graphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430...", 1, screenHeight - 20, Graphics.LEFT | Graphics.TOP);
        instance.repaint();
        instance.serviceRepaints();
        PointerCanvas.initCanvas();
        ResourceReader.open("sys/settings.txt");
        s = ResourceReader.remapChars(ResourceReader.readLine());
        firstMenuItem = new String(s);
        // Only the first three characters of each theme line are kept; a line shorter than three
        // characters makes substring throw and ends start.
        s = ResourceReader.remapChars(ResourceReader.readLine()).substring(0, 3);
        themeName = new String(s);
        s = ResourceReader.remapChars(ResourceReader.readLine()).substring(0, 3);
        textTheme = s;
        showBackground = SafeParser.charAtSafe(ResourceReader.remapChars(ResourceReader.readLine()), 0);
        musicKey = SafeParser.charAtSafe(ResourceReader.remapChars(ResourceReader.readLine()), 0);
        // The text colour is fixed here from textTheme, before drawBackground starts applying
        // themeName on every call.
        applyTheme(textTheme);
        TextRenderer.setFontScale(1);
        TextRenderer.setFontStyle(0);
        TextRenderer.loadFont("font/font");
        TextRenderer.setColor(255, redValue, greenValue, blueValue);
        menuLabel = "";
        rightSoftText = "";
        menuTitle = "";
        helpText = "";
        leftHint = "\u041D\u0430\u0436\u043C\u0438\u0442\u0435 \u043B\u0435\u0432\u0443\u044E \u0441\u043E\u0444\u0442";
        rightHint = "\u041D\u0430\u0436\u043C\u0438\u0442\u0435 \u043F\u0440\u0430\u0432\u0443\u044E \u0441\u043E\u0444\u0442";
        s = DeviceInfo.getVendor();
        vendorName = new String(s);
        siemensVendor = "Siemens";
        sonyVendor = "Sony Ericsson";
        nokiaVendor = "Nokia";
        SettingsLoader.load("", 0);
        SettingsLoader.setKey(XorCipher.xor("", String.valueOf('\r')), 0);
        splashImage = SettingsLoader.getImage(0);
        s = SettingsLoader.getString(1, 0);
        deviceName = new String(s);
        ImageScaler.collectGarbage();
        // The rotated background is scaled so that its width equals the screen height, since it is
        // drawn for the turned screen; the logo is scaled only when its width differs from the
        // screen's.
        rotatedBackground = Image.createImage("/img/fon_rotate.png");
        if(rotatedBackground.getWidth() != screenHeight)
        {
            rotatedBackground = ImageScaler.scaleImage(rotatedBackground, screenHeight, screenWidth);
            ImageScaler.collectGarbage();
        }
        logoImage = Image.createImage("/img/logo.png");
        if(logoImage.getWidth() != screenWidth)
        {
            logoImage = ImageScaler.scaleImage(logoImage, screenWidth, screenHeight);
            ImageScaler.collectGarbage();
        }
        scrollImage = Image.createImage("/img/scroll.png");
        softKeyLeftImage = Image.createImage("/img/soft_1.png");
        softKeyRightImage = Image.createImage("/img/soft_2.png");
        cursorImage = Image.createImage("/img/cursor.png");
        pulseRed = 255;
        pulseGreen = 0;
        pulseBlue = 0;
        colorPhase = 1;
        ImageScaler.collectGarbage();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The store holds the two soft-key codes as decimal text: record 1 for OK and record 2 for
        // cancel.
        saveStore = RecordStoreUtil.open("ndge");
        // on first start the user presses the left and right soft keys so their codes can be stored
        if(RecordStoreUtil.getRecordCount(saveStore) == 0)
        {
            TextRenderer.setFontStyle(0);
            graphics.setColor(255, 255, 255);
            if(TextRenderer.textWidth(leftHint) > screenWidth)
            {
                graphics.drawString(leftHint, (screenWidth / 2) - (graphics.getFont().stringWidth(leftHint) / 2), screenHeight / 2, Graphics.LEFT | Graphics.TOP);
            } else
            {
                TextRenderer.drawText(leftHint, (screenWidth / 2) - (TextRenderer.textWidth(leftHint) / 2), screenHeight / 2);
            }
            graphics.fillRect(0, screenHeight - 16, (screenWidth / 2) - 30, 16);
            instance.repaint();
            instance.serviceRepaints();
            // Each pass recolours the hint bar through cycleColors until any key is down, and that
            // key's code becomes okKey. On a 240 px screen this bar spans x 0 to 90, and the
            // cancel bar later spans 150 to 240.
            do
            {
                graphics.setColor(pulseRed, pulseGreen, pulseBlue);
                graphics.fillRect(0, screenHeight - 16, (screenWidth / 2) - 30, 16);
                cycleColors();
                instance.repaint();
                instance.serviceRepaints();
                okKey = pressedKey;
            } while(okKey == 0);
            // If the first key is still down after this 200 ms pause, the second loop stores the
            // same code for cancel.
            Thread.sleep(200);
            savedSlot = RecordStoreUtil.addRecord(saveStore, "" + okKey);
            drawBackground();
            if(TextRenderer.textWidth(rightHint) > screenWidth)
            {
                graphics.drawString(rightHint, (screenWidth / 2) - (graphics.getFont().stringWidth(rightHint) / 2), screenHeight / 2, Graphics.LEFT | Graphics.TOP);
            } else
            {
                TextRenderer.drawText(rightHint, (screenWidth / 2) - (TextRenderer.textWidth(rightHint) / 2), screenHeight / 2);
            }
            graphics.fillRect((screenWidth / 2) + 30, screenHeight - 16, (screenWidth / 2) - 30, 16);
            instance.repaint();
            instance.serviceRepaints();
            do
            {
                graphics.setColor(pulseRed, pulseGreen, pulseBlue);
                graphics.fillRect((screenWidth / 2) + 30, screenHeight - 16, (screenWidth / 2) - 30, 16);
                cycleColors();
                instance.repaint();
                instance.serviceRepaints();
                cancelKey = pressedKey;
            } while(cancelKey == 0);
            savedSlot = RecordStoreUtil.addRecord(saveStore, "" + cancelKey);
            RecordStoreUtil.close(saveStore);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            gameFlag = 0;
        } else
        {
            // Later runs read the stored codes back as text, and parseIntSafe turns them into the
            // values compared in every loop.
            loadedText = RecordStoreUtil.readRecord(saveStore, 1);
            okKey = SafeParser.parseIntSafe(loadedText);
            loadedText = RecordStoreUtil.readRecord(saveStore, 2);
            cancelKey = SafeParser.parseIntSafe(loadedText);
            RecordStoreUtil.close(saveStore);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        ImageScaler.collectGarbage();
        // The animated splash plays only when vendorName equals nokiaVendor; other devices show
        // the splash still for one second.
        if(vendorName.compareTo(nokiaVendor) == 0)
        {
            animateSplash(splashImage);
        } else
        {
            graphics.drawImage(splashImage, (screenWidth / 2) - (splashImage.getWidth() / 2), (screenHeight / 2) - (splashImage.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
            instance.repaint();
            instance.serviceRepaints();
            Thread.sleep(1000);
        }
        // Swapping in the 1 by 1 blankImage drops this class's reference to the splash before the
        // garbage collection call.
        splashImage = blankImage;
        ImageScaler.collectGarbage();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(musicKey == 'y')
            askSound();
        drawBackground();
        graphics.drawImage(logoImage, (screenWidth / 2) - (logoImage.getWidth() / 2), (screenHeight / 2) - (logoImage.getHeight() / 2), Graphics.LEFT | Graphics.TOP);
        instance.repaint();
        instance.serviceRepaints();
        Thread.sleep(1500);
        logoImage = blankImage;
        ImageScaler.collectGarbage();
        // imageMode 3 is what makes drawBackground draw backgroundImage, which is scaled to the
        // screen size when its width differs.
        if(showBackground == 'y')
        {
            imageMode = 3;
            backgroundImage = Image.createImage("/img/fon.png");
            if(backgroundImage.getWidth() != screenWidth)
                backgroundImage = ImageScaler.scaleImage(backgroundImage, screenWidth, screenHeight);
            ImageScaler.collectGarbage();
        }
        drawBackground();
        instance.repaint();
        instance.serviceRepaints();
        TextRenderer.setFontStyle(0);
        drawSoftKeys();
        instance.repaint();
        instance.serviceRepaints();
        // Volume starts at 100, and as in toggleVolume, VolumeControl is skipped when vendorName
        // equals siemensVendor.
        volume = 100;
        if(vendorName.compareTo(siemensVendor) == 0)
            Thread.sleep(1);
        else
            volumeResult = VolumeControl.setVolume(0, 100);
        showMainMenu();
        FW.instance.destroyApp(true);
    }

    /**
     * The canvas that the static code repaints and asks for game actions.
     */
    public static MainCanvas instance = null;
    public static Random random;
    /**
     * All drawing here goes through this object, while paint copies canvasImage to the display.
     */
    public static Graphics graphics = null;
    public static Image canvasImage = null;
    /**
     * Written by the key callbacks and read in busy loops on the worker thread; volatile makes
     * each pass see the latest value.
     */
    public static volatile int pressedKey;
    /**
     * 0 before the sound question, 1 when sound is on, 2 when it is off.
     */
    public static int soundChoice;
    public static int volume;
    public static int frameCount;
    /**
     * Index of the current page in the history arrays; 0 stands for the main menu.
     */
    public static int menuDepth;
    /**
     * Raw key code recorded for the left soft key on first start and read back from the record
     * store afterwards.
     */
    public static int okKey;
    /**
     * Main-menu cursor to restore on the next entry to showMainMenu, which reads it once and sets
     * it back to 0.
     */
    public static int menuSelection;
    /**
     * Next number for image markers in texts; reset only in start.
     */
    public static int imageCounter;
    public static int gameAction;
    public static int colorPhase;
    public static int redValue;
    public static int greenValue;
    public static int blueValue;
    public static int scrollX;
    public static int scrollY;
    public static int scrollHeight;
    public static int scrollMargin;
    /**
     * Set to 1 on entering showText and to 0 when its link list opens; callers read it to decide
     * whether to rebuild their menu.
     */
    public static int textMode;
    public static Image logoImage;
    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image blankImage;
    public static Image splashImage;
    public static String menuLabel;
    public static String rightSoftText;
    public static String vendorName;
    public static String currentScreen;
    public static String currentArg;
    public static String firstMenuItem;
    public static String menuTitle;
    public static String helpText;
    public static String textTheme;
    public static String themeName;
    public static int musicKey;
    public static int showBackground;
    /**
     * 3 once the background image is loaded; drawBackground draws an image only then.
     */
    public static int imageMode;
    public static int spareInt;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Page resource names by depth; index 0 stays empty.
     */
    public static String pageNames[] = null;
    public static String pageTitles[] = null;
    /**
     * Saved cursor index for each depth, written when an item is chosen and cleared on going back.
     */
    public static int pageCursor[] = null;
    /**
     * Raw key code recorded for the right soft key, used as cancel everywhere.
     */
    public static int cancelKey;
    public static int soundState;
    public static int gameFlag;
    public static int savedSlot;
    public static String loadedText;
    /**
     * Last pressed key code, held until a reader clears it.
     */
    public static int lastKey;
    public static Image scrollImage = null;
    public static int volumeResult;
    public static int spareInt2;
    public static int spareCounter;
    public static int spareFlag;
    /**
     * 0 after start, 6 once rotated by toggleRotation, and 1 after rotating back.
     */
    public static int softKeyLayout;
    public static Image softKeyLeftImage = null;
    public static Image softKeyRightImage = null;
    /**
     * Pulse colour components stepped by cycleColors for the hint bars on first start.
     */
    public static int pulseRed;
    public static int loopCounter[] = null;
    public static String leftHint;
    public static String rightHint;
    public static Image rotatedBackground = null;
    public static String siemensVendor;
    public static String sonyVendor;
    public static String nokiaVendor;
    public static String deviceName;
    public static RecordStore saveStore = null;
    public static int pulseGreen;
    public static int pulseBlue;

}
