/*
 * Album list fixed to keyword search; setKeyword stores the term in the inherited keyword field.
 */
package cn.galbelor.ting.background.search;

import cn.galbelor.ting.background.model.AlbumList;

public class KeyWordSearchRequest extends AlbumList {

    public KeyWordSearchRequest() {
        super(AlbumListType.kSearchByKeyWord);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
