/*
 * Reads any JSON value into plain Java objects by walking the token stream recursively. Arrays
 * become ArrayLists, objects become insertion-ordered maps, and every nested value goes back
 * through read. Writing is handed to the Object adapter of a default Gson instance.
 */
package app.net.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends TypeAdapter<Object> {
   /**
    * Used only by write, so output follows Gson's standard handling of the value's runtime type.
    */
   private final TypeAdapter<Object> defaultAdapter = new Gson().getAdapter(Object.class);

   @Override
   public Object read(JsonReader reader) throws IOException {
      JsonToken token = reader.peek();
      if (token != null) {
         switch (token) {
            case BEGIN_ARRAY: {
               List<Object> list = new ArrayList<>();
               reader.beginArray();
               while (reader.hasNext()) {
                  Object item = this.read(reader);
                  if (item == null) {
                     // A JSON null inside an array is kept as a null element, as null values
                     // inside objects are kept.
                     list.add(null);
                     continue;
                  }
                  list.add(item);
               }
               reader.endArray();
               return list;
            }
            case BEGIN_OBJECT: {
               // LinkedTreeMap keeps keys in the order they appear in the JSON.
               Map<String, Object> map = new LinkedTreeMap<>();
               reader.beginObject();

               while (reader.hasNext()) {
                  // A repeated key overwrites the earlier value, so the last occurrence wins.
                  map.put(reader.nextName(), this.read(reader));
               }

               reader.endObject();
               return map;
            }
            case STRING:
               return reader.nextString();
            case NUMBER: {
               String s = reader.nextString();
               // Decimal numbers become Double, whole numbers Integer or, if too large, Long
               if (s.contains(".")) {
                  return Double.parseDouble(s);
               }
               try {
                  return Integer.parseInt(s);
               } catch (Exception e) {
                  return Long.parseLong(s);
               }
            }
            case BOOLEAN:
               return reader.nextBoolean();
            case NULL:
               reader.nextNull();
               return null;
            default:
               break;
         }
      }

      // Reached for tokens that begin no value, such as END_ARRAY, NAME or END_DOCUMENT; nothing
      // is consumed.
      return null;
   }

   @Override
   public void write(JsonWriter out, Object value) throws IOException {
      this.defaultAdapter.write(out, value);
   }
}
