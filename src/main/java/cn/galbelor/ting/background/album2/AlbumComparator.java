/*
 * Orders favorite albums by addTime, newest first; FavorAlbumStore sorts its loaded list with it.
 */
package cn.galbelor.ting.background.album2;

import java.util.Comparator;

class AlbumComparator implements Comparator {
    final FavorAlbumStore owner;

    AlbumComparator(FavorAlbumStore owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareAlbums((FavorAlbum) object1, (FavorAlbum) object2);
    }

    /**
     * Returns 1 when lhs is older, so the larger addTime sorts first: addTime 100 against 200
     * gives 1, which places the 200 album ahead. Equal times give 0.
     */
    public int compareAlbums(FavorAlbum lhs, FavorAlbum rhs) {
        // addTime从大到小排序
        if (lhs.addTime < rhs.addTime) {
            return 1;
        } else if (lhs.addTime > rhs.addTime) {
            return -1;
        }

        return 0;
    }
}
