package e.l.a.c.d1.avi;

/**
 * The start of one stream list of an AVI header: the list size, the stream header size and the
 * stream type ("vids", "auds").
 */
public class TrackHeader {
    public int listSize;
    public int headerSize;
    public String type;
}
