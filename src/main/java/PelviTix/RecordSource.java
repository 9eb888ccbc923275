/*
 * Contract for a scriptable source: evaluate with arguments, supply a writer and a descriptor, and
 * report readiness.
 */
package PelviTix;

public interface RecordSource {
   Object evaluate(ScriptContext context, ScriptArguments arguments) throws Exception;

   RecordWriter getWriter(ScriptContext context) throws Exception;

   ResourceDocument getDescriptor(ScriptContext context) throws Exception;

   boolean isReady() throws Exception;
}
