/*
 * Static helpers that each build a message and throw straight away, so none of them returns
 * normally. Most join a prefix and the given values through StringBuilder with no separators, then
 * throw IllegalArgumentException or IllegalStateException. Two throw CheckedException.
 * throwAsIoException raises a checked IOException without declaring it by routing it through
 * rethrowUnchecked.
 */
package unnamed;

import java.io.IOException;

public final class Failures {
   public static void throwArgumentError(int index, Object value, String message) {
      // The message comes first in the text even though it is the last parameter, and index and
      // value follow with no separator: message "bad ", index 3 and value "x" give "bad 3x".
      String text = (new StringBuilder(message)).append(index).append(value).toString();
      throw new IllegalArgumentException(text.toString());
   }

   public static void throwStateError(int index, String message) {
      String text = (new StringBuilder(message)).append(index).toString();
      throw new IllegalStateException(text.toString());
   }

   public static void throwArgumentFromObject(Object reason) {
      throw new IllegalArgumentException(reason.toString());
   }

   public static void throwArgumentMessage(String message) {
      throw new IllegalArgumentException(message);
   }

   public static void throwSizeArgumentError(String label, int width, int height) {
      // Produces label, width, 'x', height in that order: label "size " with 640 and 480 gives
      // "size 640x480".
      String text = (new StringBuilder(label)).append(width).append('x').append(height).toString();
      throw new IllegalArgumentException(text);
   }

   public static void throwFormatArgumentError(String prefix, int part1, Object part2, int part3) {
      String text = (new StringBuilder(prefix)).append(part1).append(part2).append(part3).toString();
      throw new IllegalArgumentException(text.toString());
   }

   public static void throwLongArgumentError(String prefix, long value) {
      String text = (new StringBuilder(prefix)).append(value).toString();
      throw new IllegalArgumentException(text.toString());
   }

   public static void throwObjectArgumentError(String prefix, Object value) {
      throw new IllegalArgumentException((new StringBuilder(prefix)).append(value).toString());
   }

   public static void throwConcatStateError(String prefix, Object left, Object right) {
      String text = (new StringBuilder(prefix)).append(left).append(right).toString();
      throw new IllegalStateException(text.toString());
   }

   public static void throwIndexedArgumentError(int index, Object value, String message) {
      String text = (new StringBuilder(message)).append(index).append(value).toString();
      throw new IllegalArgumentException(text.toString());
   }

   public static void throwStateMessage(String message) {
      throw new IllegalStateException(message);
   }

   public static void throwConcatArgumentError(String prefix, Object value) {
      String text = (new StringBuilder(prefix)).append(value).toString();
      throw new IllegalArgumentException(text.toString());
   }

   public static void throwConcatChecked(String prefix, Object left, Object right) throws CheckedException {
      throw new CheckedException((new StringBuilder(prefix)).append(left).append(right).toString());
   }

   // Throws an IOException without declaring it
   public static void throwAsIoException(String message){
       Throwable thrown;
       try {
           throw new IOException(message);
       }catch(Throwable e){
           thrown=e;
       }
       // rethrowUnchecked always throws, so this throw is never reached; it only marks that
       // control cannot continue past this point.
       throw rethrowUnchecked(thrown);
   }

   public static void throwChecked(String message) throws CheckedException{
       throw new CheckedException(message);
   }

   /**
    * T is erased at runtime, so the cast checks nothing and the original Throwable, checked or
    * not, propagates unchanged; callers never receive the RuntimeException the signature names.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)throws T{
       throw (T) throwable;
   }

}
