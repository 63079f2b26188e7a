/*
 * Holds the maps-receive permission name as a string constant.
 */
package mobility.ge.lilomall;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "com.otl.AndroidRemoteApp1.permission.MAPS_RECEIVE";
    }
}
