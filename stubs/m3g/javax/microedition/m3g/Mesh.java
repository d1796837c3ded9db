// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertexBuffer;
    private final IndexBuffer indexBuffer;
    private final Appearance appearance;

    public Mesh(VertexBuffer vertexBuffer, IndexBuffer indexBuffer, Appearance appearance) {
        this.vertexBuffer = vertexBuffer;
        this.indexBuffer = indexBuffer;
        this.appearance = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    /**
     * Ignores submesh, where M3G throws IndexOutOfBoundsException for an index out of range.
     */
    public IndexBuffer getIndexBuffer(int submesh) {
        return indexBuffer;
    }

    public Appearance getAppearance(int submesh) {
        return appearance;
    }

    public int getSubmeshCount() {
        return 1;
    }
}
