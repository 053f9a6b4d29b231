/*
 * Works out the app's folder layout on external storage and creates each folder on first request.
 * Every getter builds on a root folder, which initRootDir sets up once; that step also moves an
 * older kting folder to the new name. Sub-paths are cached in fields and end with a slash, so file
 * names can be appended directly. While the root cannot be set up, the getters return null, and
 * each later call retries and shows the warning toast again.
 */
package cn.galbelor.ting.background.api;

import android.os.Environment;
import android.widget.Toast;

import cn.cydevex.util.Logger;
import cn.galbelor.ting.background.AppController;

import java.io.File;

/**
 * 存储内容说明：
 * 存储目录
 *      /data：数据文件夹
 *          /data/album_info：专辑详情
 *          /data/xx
 *      /pic：保存图片相关
 *          /pic/avatar：头像
 *          /pic/album_cover：专辑封面图
 *          /pic/xx
 *      /download：已下载的音频文件
 *      /ringtone：铃声
 *      /app
 *      /xx（其他）
 */

public class StorageDirs {
    /**
     * Cached paths, each null until resolved. A null result is not cached, so a later call tries
     * again.
     */
    private String rootDir;
    private String dataDir;
    private String avatarDir;
    private String albumCoverDir;
    private String albumInfoDir;
    private String downloadDir;
    private String ringtoneDir;
    private String picDir;
    private String appDir;

    private boolean initRootDir() {
        File storageDir = Environment.getExternalStorageDirectory();
        if (storageDir != null) {
            rootDir = storageDir.getPath();
            // Ensures the trailing slash: /sdcard becomes /sdcard/ and then
            // /sdcard/chuan.kuaiting/.
            if (!rootDir.endsWith("/")) {
                rootDir += "/";
            }

            //rename kting dir to chuan.kuaiting
            File oldDir = new File(rootDir + "kting/");
            rootDir += "chuan.kuaiting/";
            File dir = new File(rootDir);
            // Renames only when the old folder exists and the new one does not, so an existing new
            // folder is never replaced.
            if (oldDir.exists() && !dir.exists()) {
                boolean ret = oldDir.renameTo(dir);
                Logger.info("rename file: " + oldDir.getPath() + " to: " + dir.getPath() + ", res: " + ret);
            }

            // Deleting .nomedia lets the media scanner index files in this tree. If the folder can
            // neither be found nor created, the root is cleared.
            if (dir.exists() || dir.mkdirs()) {

                //delete the .nomedia file
                File f = new File(rootDir + ".nomedia");
                f.delete();
            } else {
                rootDir = null;
            }

        } else {
            rootDir = null;
        }

        Logger.info("_storageDir: " + rootDir);

        if (rootDir == null) {
            AppController.getInstance().showToast("SD卡不可用，请检查！", Toast.LENGTH_LONG);
        }

        return rootDir != null;
    }

    /**
     * Calls initRootDir again on every call while the root is unavailable.
     */
    private boolean ensureRootDir() {
        if (rootDir != null) {
            return true;
        } else {
            return initRootDir();
        }
    }

    private String getPicDir() {
        if (picDir == null) {
            if (ensureRootDir()) {
                picDir = rootDir + "pic/";
                File dir = new File(picDir);
                dir.mkdirs();
            }
        }

        return picDir;
    }

    public String getAvatarDir() {
        // The nested folder depends on pic/ resolving; while it does not, avatarDir stays null.
        if (avatarDir == null && getPicDir() != null) {
            avatarDir = getPicDir() + "avatar/";
            File dir = new File(avatarDir);
            dir.mkdirs();
        }

        return avatarDir;
    }

    /**
     * Fixed temp file name inside the avatar folder.
     */
    public String getAvatarTempPath() {
        return getAvatarDir() + "avatar_temp";
    }

    public String getAlbumCoverDir() {
        if (albumCoverDir == null && getPicDir() != null) {
            albumCoverDir = getPicDir() + "album_cover/";
            File dir = new File(albumCoverDir);
            dir.mkdirs();
        }

        return albumCoverDir;
    }

    public String getDataDir() {
        if (dataDir == null) {
            if (ensureRootDir()) {
                dataDir = rootDir + "data/";
                File dir = new File(dataDir);
                dir.mkdirs();
            }
        }

        return dataDir;
    }

    public String getAlbumInfoDir() {
        // Same pattern under data/, giving for example /sdcard/chuan.kuaiting/data/album_info/.
        if (albumInfoDir == null && getDataDir() != null) {
            albumInfoDir = getDataDir() + "album_info/";
            File dir = new File(albumInfoDir);
            dir.mkdirs();
        }

        return albumInfoDir;
    }

    public String getDownloadDir() {
        if (downloadDir == null) {
            if (ensureRootDir()) {
                downloadDir = rootDir + "download/";
                File dir = new File(downloadDir);
                dir.mkdirs();
            }
        }

        return downloadDir;
    }

    public String getRingtoneDir() {
        if (ringtoneDir == null) {
            if (ensureRootDir()) {
                ringtoneDir = rootDir + "ringtone/";
                File dir = new File(ringtoneDir);
                dir.mkdirs();
            }
        }

        return ringtoneDir;
    }

    public String getAppDir() {
        if (appDir == null) {
            if (ensureRootDir()) {
                appDir = rootDir + "app/";
                File dir = new File(appDir);
                dir.mkdirs();
            }
        }

        return appDir;
    }
}
