/*
 * Node of a 256-way trie: inner nodes keep one child slot per byte value, and leaves keep a symbol
 * and its bit length.
 */
package unnamed;

final public class CodeTrieNode {
	public final CodeTrieNode[] children;
	public final int bitLength;
	public final int value;

	public CodeTrieNode() {
		this.children = new CodeTrieNode[256];
		this.value = 0;
		this.bitLength = 0;
	}

	public CodeTrieNode(int symbol, int remaining) {
		this.children = null;
		this.value = symbol;
		// Only the low three bits of remaining count, with 0 taken as 8: 13 gives 5, 16 gives 8.
		this.bitLength = (remaining & 0x07) == 0 ? 8 : remaining & 0x07;
	}
}
