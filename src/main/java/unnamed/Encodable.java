/*
 * Contract for objects that encode themselves and may fail with IOException.
 */
package unnamed;

import java.io.IOException;

public interface Encodable {
	void encode() throws IOException;
}
