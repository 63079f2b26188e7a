package mobility.ge.lilomall;

public class Config {
    // directory name to store images
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";

    /**
     * Built once at class load; later changes to BASE_URL are not reflected here.
     */
    public static final String FILE_UPLOAD_URL = MyGlobals.BASE_URL+ "ka/api/profile/photo-upload";

}
