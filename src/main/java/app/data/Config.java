/*
 * Holds one row of the config table: a short id and version, an int flag, and an optional notice
 * text and link. equals() and hashCode() cover all five fields, and a null notice on both sides
 * counts as equal and hashes to 0.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

public final class Config {
    public final short id;
    public final short version;
    public final int flag;
    public final String noticeText;
    public final String noticeLink;
    // Bit 0 of defaults selects the default id 1.
    public Config(short id, short version, int flag, String noticeText, String noticeLink,
            int defaults) {
        // Other bits of defaults are ignored; for example Config((short) 7, v, f, t, l, 1) gets id
        // 1 and discards the 7.
        this.id = (defaults & 1) != 0 ? (short) 1 : id;
        this.version = version;
        this.flag = flag;
        this.noticeText = noticeText;
        this.noticeLink = noticeLink;
    }
    /**
     * ConfigCallable builds each Config through this constructor, keeping the id exactly as read.
     */
    public Config(short id, short version, int flag, String noticeText,
            String noticeLink) {
        this.id = id;
        this.version = version;
        this.flag = flag;
        this.noticeText = noticeText;
        this.noticeLink = noticeLink;
    }
    public boolean equals(Object object) {
        return this == object ||
                object instanceof Config &&
                        id == ((Config) object).id &&
                        version == ((Config) object).version &&
                        flag == ((Config) object).flag &&
                        Intrinsics.areEqual(noticeText, ((Config) object).noticeText) &&
                        Intrinsics.areEqual(noticeLink, ((Config) object).noticeLink);
    }

    public int hashCode() {
        // Combines the same fields equals() compares with the usual multiplier 31 (0x1F), so
        // configs that are equal hash equally.
        int result = Short.hashCode(id);
        result = result * 0x1F + Short.hashCode(version);
        result = result * 0x1F + Integer.hashCode(flag);
        result = result * 0x1F + (noticeText != null ? noticeText.hashCode() : 0);
        result = result * 0x1F + (noticeLink != null ? noticeLink.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "Config(id=" + id + ", version=" + version + ", flag=" + flag +
                ", noticeText=" + noticeText + ", noticeLink=" + noticeLink + ")";
    }
}
