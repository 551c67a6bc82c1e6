/**
 * The phone's maker, from the microedition.platform property.
 */
public class DeviceInfo
{
    public static String getVendor()
    {
        String platform = System.getProperty("microedition.platform");
        // A missing property gives an empty vendor.
        if (platform == null)
            return "";
        // The prefixes are tried in this order; a platform matching none, such as "Other", is
        // returned unchanged.
        if (platform.startsWith("Nokia"))
            return "Nokia";
        if (platform.startsWith("SonyEricsson"))
            return "Sony Ericsson";
        if (platform.startsWith("SIE"))
            return "Siemens";
        return platform;
    }
}
