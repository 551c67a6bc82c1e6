/*
 * Nearest-neighbour scaling: scaleImage reads the source's ARGB pixels, resample maps each target
 * pixel to one source pixel, and createRGBImage builds the result with alpha kept.
 */
import javax.microedition.lcdui.Image;

public class ImageScaler {

    private static int[] resample(int[] source, int sw, int sh, int dw, int dh) {
        int[] target = new int[dw * dh];
        // Target row i reads source row sh*i/dh and column j reads j*sw/dw, both rounded down;
        // shrinking 4x1 to 2x1 reads columns 0 and 2.
        for (int i = 0; i < dh; i++)
            for (int j = 0; j < dw; j++)
                target[dw * i + j] = source[sw * (sh * i / dh) + (j * sw / dw)];

        return target;
    }

    public static Image scaleImage(Image srcImg, int newWidth, int newHeight) {
        int[] sourcePixels = new int[srcImg.getWidth() * srcImg.getHeight()];

        // A scan length equal to the width packs the rows with no gap, as resample's indexing
        // expects.
        srcImg.getRGB(sourcePixels, 0, srcImg.getWidth(), 0, 0, srcImg.getWidth(), srcImg.getHeight());

        int[] scaledPixels = resample(sourcePixels, srcImg.getWidth(), srcImg.getHeight(), newWidth, newHeight);
        System.gc();
        Image scaledImg = Image.createRGBImage(scaledPixels, newWidth, newHeight, true);
        System.gc();
        return scaledImg;
    }

    /**
     * A copy percent% of the image's width and height, never under 1 px.
     */
    public static Image scale(Image image, int percent) {
        int width = image.getWidth() * percent / 100;
        int height = image.getHeight() * percent / 100;
        return scaleImage(image, width < 1 ? 1 : width, height < 1 ? 1 : height);
    }

    public static void collectGarbage()
    {
        System.gc();
    }
}
