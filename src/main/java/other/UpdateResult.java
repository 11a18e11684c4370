/*
 * Response model for the update check, returned by the Http post in asyncPost and turned back into
 * JSON there. Besides what BaseResult holds, it carries one nested item with the download url,
 * version, content text and softId.
 */
package other;

import info.cc.utils.BaseResult;
import info.cc.utils.NotConfusion;

public class UpdateResult extends BaseResult {


    /**
     * Read through getItem by whoever parses the re-serialized JSON.
     */
    private Item item;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * Plain holder of four strings with getters and setters; it implements NotConfusion, as item's
     * type.
     */
    public static class Item implements NotConfusion{

        private String url;
        private String ver;
        private String content;
        private String softId;

        public void setSoftId(String softId) {
            this.softId = softId;
        }

        public String getSoftId() {
            return softId;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getVer() {
            return ver;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

    }
}
