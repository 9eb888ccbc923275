/*
 * ASN.1 element made of an object identifier followed by a tagged value whose decoding depends on
 * that identifier. writeTo encodes both parts into a buffer, wraps them in the element's tag and
 * writes out the bytes. parse reads the identifier, picks a PrincipalNameValue or GuidValue
 * decoder for the two known identifiers, and throws Asn1Exception for any other.
 */
package PelviTix;

class SignedAttributeParser extends Asn1Element {
   ObjectIdentifierValue contentTypeOid = new ObjectIdentifierValue();
   TaggedValue attributeValues = new TaggedValue(160);

   public SignedAttributeParser() {
      this.tag = 48;
   }

   @Override
   public void writeTo(Asn1Writer writer) throws Asn1Exception {
      Asn1Writer content = new Asn1Writer();
      this.contentTypeOid.writeTo(content);
      this.attributeValues.writeTo(content);
      content.wrap(this.tag);
      writer.write(content.toByteArray());
   }

   @Override
   protected int parse(byte[] data, int offset) {
      offset = this.contentTypeOid.read(data, offset);
      // An invalid identifier or value stops parsing early and returns the offset reached, so
      // finishParse runs only when both parts decoded.
      if (!this.contentTypeOid.valid) {
         return offset;
      } else {
         // the value that follows is decoded according to the object identifier
         if (this.contentTypeOid.objectId.equals("1.3.6.1.4.1.311.20.2.3")) {
            offset = this.attributeValues.read(data, offset, new PrincipalNameValue());
            if (!this.attributeValues.valid) {
               return offset;
            }
         } else if (this.contentTypeOid.objectId.equals("1.3.6.1.4.1.311.25.1")) {
            offset = this.attributeValues.read(data, offset, new GuidValue());
            if (!this.attributeValues.valid) {
               return offset;
            }
         } else {
            throw new Asn1Exception(224, "Unrecognized Content-Type object identifier " + this.contentTypeOid.objectId);
         }

         return this.finishParse(data, offset);
      }
   }
}
