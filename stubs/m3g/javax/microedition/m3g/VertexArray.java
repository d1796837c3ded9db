// Stand-in for JSR-184 M3G (javax.microedition.m3g): scene-graph bookkeeping only, no rendering.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int componentCount;
    private final int componentSize;
    private final short[] components;

    /**
     * No range checks, unlike M3G, which throws IllegalArgumentException for invalid counts or
     * sizes.
     */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
        componentCount = numComponents;
        this.componentSize = componentSize;
        components = new short[numVertices * numComponents];
    }

    /**
     * Accepts shorts at any component size, whereas M3G rejects a call whose value type doesn't
     * match the array.
     */
    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, components, firstVertex * componentCount, numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        for (int i = 0; i < numVertices * componentCount; i++) {
            components[firstVertex * componentCount + i] = values[i];
        }
    }

    public void get(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(components, firstVertex * componentCount, values, 0, numVertices * componentCount);
    }

    public void get(int firstVertex, int numVertices, byte[] values) {
        for (int i = 0; i < numVertices * componentCount; i++) {
            values[i] = (byte) components[firstVertex * componentCount + i];
        }
    }

    public int getVertexCount() {
        return components.length / componentCount;
    }

    public int getComponentCount() {
        return componentCount;
    }

    public int getComponentType() {
        return componentSize;
    }
}
