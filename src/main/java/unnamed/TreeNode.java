/*
 * Binary tree node carrying a code: the text constructor makes a leaf with text and no children,
 * the other makes an inner node with left and right children and no text.
 */
package unnamed;

import calrarel.CalraRel;

final class TreeNode {
    

    public TreeNode left;
    public TreeNode right;
    public String text;
    public short code;

    static {
        CalraRel.classLoaded("c");
    }

    public TreeNode(final String text, final short code) {
        super();
        this.text = text;
        this.code = code;
    }

    public TreeNode(final TreeNode left, final TreeNode right, final short code) {
        super();
        this.left = left;
        this.right = right;
        this.code = code;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("c");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
