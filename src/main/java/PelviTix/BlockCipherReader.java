/*
 * Stream that runs its buffer through a CipherEngine on each transform; the constructor sets up
 * the engine from key, data, counter, rounds and flags and marks every ready flag.
 */
package PelviTix;

class BlockCipherReader extends BlockCipherStream {
   private CipherEngine engine = new CipherEngine();

   BlockCipherReader(byte[] key, byte[] data, int offset, int length, long counter, int rounds, int flags) throws CipherException {
      super(data, 64, 64, offset, length, 64);
      this.engine.init(key, data, counter, rounds, flags);
      this.initialized = true;
      this.keyLoaded = true;
      this.ivLoaded = true;
   }

   @Override
   protected void transform() throws Exception {
      this.engine.process(this.buffer);
   }
}
