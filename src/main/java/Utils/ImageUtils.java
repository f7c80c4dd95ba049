package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ImageUtils {

    public String imagePath;

    /**
     * Returns null when the file can't be created. Errors are logged, not thrown.
     */
    public static File writeDataToSD(Bitmap aBitmap, Context activity){
        File file = null;
        try {
            file = createImageFile(activity);
            FileOutputStream outStream = new FileOutputStream(file);
            // The quality argument is ignored for PNG. The bytes are PNG even though the file name
            // ends in .jpg.
            aBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            Log.d(ImageUtils.class.getSimpleName(), e.getMessage(), e);
        }
        return file;
    }

    private static File createImageFile(Context aContext) throws IOException{
        // Create an image file name
        String cacheImagesSubdir = aContext.getCacheDir().getPath() + "/Images";
        File cacheImagesDir = new File(cacheImagesSubdir);
        if (!cacheImagesDir.exists()) cacheImagesDir.mkdir();
        // Trimming happens before the new file exists, so the new file is never deleted here.
        checkAndClearCache(cacheImagesDir);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile inserts random digits between the prefix and the suffix, so names made in
        // the same second don't collide.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                cacheImagesDir      /* directory */
        );

        return image;
    }

    /**
     * Ensure cache/Images folder does not grow to larger than 4mb
     * Delete the least recently used files and fill remaining cache with more recently accessed images
     */
    private static void checkAndClearCache(File cacheImagesDir){
        long totalCacheSize = 0;
        long MAX_CACHE_LIMIT = 4 * 1024 * 1024; //4mb
        File[] files = cacheImagesDir.listFiles();
        // Newest first, so the oldest files are the ones deleted.
        Arrays.sort(files, ImageUtils.DESC_DATE);
        int i=0;
        //Only save the first X images to stay under 4mb cache limit
        for (; totalCacheSize<MAX_CACHE_LIMIT && i < files.length; i++) totalCacheSize+=files[i].length();
        // Example: newest-first sizes of 3, 2, 2 and 2 MiB. The first loop ends with i = 2, and
        // the third and fourth files are deleted.
        for (int j=files.length-1; j>=i; j--) files[j].delete();
    }

    private static Comparator DESC_DATE = new Comparator<File>(){
        @Override
        public int compare(File lhs, File rhs) {
            return Long.compare(rhs.lastModified(), lhs.lastModified());
        }
    };
}
