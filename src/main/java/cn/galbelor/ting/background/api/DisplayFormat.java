/*
 * Static helpers that turn byte counts and second counts into short display strings.
 */
package cn.galbelor.ting.background.api;

public class DisplayFormat {
    public static String formatSize(int sizeByte) {
        // Truncates rather than rounds: 5,000,000 bytes is 4.768 MB and shows as 4.76M. Sizes of
        // 10 MB and above keep one decimal.
        float sizeM = sizeByte * 1.0f / (1024 * 1024);
        if (sizeM < 10) {
            sizeM = (int)(sizeM * 100) / 100.0f;
        } else {
            sizeM = (int)(sizeM * 10) / 10.0f;
        }
        return "" + sizeM + "M";
    }

    public static String formatDuration(int seconds) {
        String strDuration;
        // Under an hour the format is minutes:seconds, so 125 gives 02:05. From an hour up, 3725
        // gives 1:02:05.
        if (seconds < 3600) {
            strDuration = String.format("%02d:%02d",
                    seconds / 60, seconds % 60);
        } else {
            strDuration = String.format("%d:%02d:%02d",
                    seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return strDuration;
    }

    /**
     * Same split as formatDuration, written with Chinese unit words.
     */
    public static String formatDurationCn(int seconds) {
        String strDuration;
        if (seconds < 3600) {
            strDuration = String.format("%02d分%02d秒",
                    seconds / 60, seconds % 60);
        } else {
            strDuration = String.format("%d小时%02d分%02d秒",
                    seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return strDuration;
    }
}
