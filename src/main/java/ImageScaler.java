import javax.microedition.lcdui.Image;

public class ImageScaler
{
    /**
     * A copy percent% of the image's width and height, never under 1 px.
     */
    public static Image scale(Image image, int percent)
    {
        int width = image.getWidth() * percent / 100;
        int height = image.getHeight() * percent / 100;
        return ImageScaler2.scaleImage(image, width < 1 ? 1 : width, height < 1 ? 1 : height);
    }
}
