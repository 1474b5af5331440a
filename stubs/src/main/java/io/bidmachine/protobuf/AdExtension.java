// Stand-in for BidMachine SDK protobuf message AdExtension: an ad's rendering configuration; toByteArray/parseFrom
// use plain Java serialization here.
package io.bidmachine.protobuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import io.bidmachine.protobuf.rendering.Rendering;

public class AdExtension implements Serializable {
    private final Rendering renderingConfiguration;

    public AdExtension(Rendering renderingConfiguration) { this.renderingConfiguration = renderingConfiguration; }

    public Rendering getRenderingConfiguration() { return renderingConfiguration; }

    /**
     * Real protobuf messages write their wire format, so bytes from either side cannot be read by
     * the other.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static AdExtension parseFrom(byte[] data) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (AdExtension) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
