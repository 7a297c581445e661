/*
 * Builds Gson instances that read and write Date and Calendar values as text in yyyy-MM-dd
 * HH:mm:ss, and offers a serializer that tags an object's JSON with a fixed property. Every
 * getGson call makes a new builder, so each Gson gets fresh adapter instances, each with its own
 * SimpleDateFormat. Registering by hierarchy makes subclasses of Date and Calendar use the same
 * adapters.
 */
package cn.mr.venus.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GsonUtils {

	public static Gson getGson(Type type){
        Gson gson = GsonUtils.getGsonBuilder().create();
        return gson;
    };

    public static Gson getGson(){
        return GsonUtils.getGsonBuilder().create();
    };

    public static GsonBuilder getGsonBuilder(){

        GsonBuilder builder = new GsonBuilder();

        //注册Date解析器
        builder.registerTypeHierarchyAdapter(Date.class, new DateTypeAdapter());

        builder.registerTypeHierarchyAdapter(Calendar.class, new CalendarTypeAdapter());

        return builder;
    }

    public static class ClassNameSerializer<T> implements JsonSerializer<T> {
        private static final String  CLASSNAME  = "clazz";
        private String classPropName;
        private String classPropValue;
        public ClassNameSerializer(String classPropValue) {
            this(CLASSNAME,classPropValue);
        }

        public ClassNameSerializer(String classPropName,String classPropValue) {
            this.classPropName = classPropName;
            this.classPropValue = classPropValue;
        }
        @Override
        public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
            // Serializing through a new Gson rather than through context keeps this serializer
            // from being invoked again on the same object. The cast requires src to serialize to a
            // JSON object; a primitive or array gives a ClassCastException.
            JsonElement exp = getGson(typeOfSrc).toJsonTree(src);
            JsonObject result = (JsonObject) exp;
            // The property name defaults to clazz. The value is the fixed string given at
            // construction, not the runtime class.
            result.addProperty(classPropName,this.classPropValue);
            return result;
        }
    }


    static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        public final static String DefaultPattern = "yyyy-MM-dd HH:mm:ss";

        private String dateFormat;

        public String getDateFormat() {
            return dateFormat;
        }

        private SimpleDateFormat simpleDateFormat;

        public DateTypeAdapter(){
            this(DefaultPattern);
        }

        public DateTypeAdapter(String dateFormat){
            this.dateFormat = dateFormat;
            this.simpleDateFormat = new SimpleDateFormat(this.dateFormat);

        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            String result = "";
            if(src != null){
                // Precision is whole seconds: a Date at 10:00:05.250 is written as 10:00:05, and
                // reading it back loses the 250 ms.
                result = simpleDateFormat.format(src);
            }

            return new JsonPrimitive(result);
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            Date result = new Date();
            // A null element yields the current time. Text that does not match the pattern yields
            // null rather than throwing.
            if(json != null){
                try {
                    result = simpleDateFormat.parse(json.getAsString());
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return result;
        }
    }

    static class CalendarTypeAdapter implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {

        public final static String DefaultPattern = "yyyy-MM-dd HH:mm:ss";

        private String dateFormat;

        public String getDateFormat() {
            return dateFormat;
        }

        private SimpleDateFormat simpleDateFormat;

        public CalendarTypeAdapter(){
            this(DefaultPattern);
        }

        public CalendarTypeAdapter(String dateFormat){
            this.dateFormat = dateFormat;
            this.simpleDateFormat = new SimpleDateFormat(this.dateFormat);
        }

        @Override
        public JsonElement serialize(Calendar src, Type typeOfSrc, JsonSerializationContext context) {
            String result = "";
            if(src != null){
                // Only the Calendar's instant is written, formatted in the formatter's default
                // zone. deserialize rebuilds a Calendar in the default zone through
                // Calendar.getInstance.
                result = simpleDateFormat.format(src.getTime());
            }

            return new JsonPrimitive(result);
        }

        @Override
        public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            Calendar result = Calendar.getInstance();
            if(json != null){
                try {
                    // Same rules as DateTypeAdapter: a null element gives the current time, and an
                    // unparsable string gives null.
                    result.setTime(simpleDateFormat.parse(json.getAsString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return result;
        }
    }

}
