package d.b.a.b;

/**
 * A stand-in for the text-drawable library's colour picker, called by ContactListAdapter as
 * d.b.a.b.a (not served; see d.b.a.a): b is the palette, b(key) the same colour for the same key.
 */
public class a {
    public static final a b = new a(new int[]{0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF00897B,
            0xFF7CB342, 0xFFF4511E, 0xFF6D4C41, 0xFF546E7A});

    private final int[] colors;

    public a(int[] colors) {
        this.colors = colors;
    }

    public int b(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
