/*
 * Serialises and fills a model by reflection: both directions walk the concrete class and then
 * each superclass, and keyOf decides for every declared field whether it takes part and under
 * which JSON key. parseFromJSON reads each value with the JSONObject getter matching the field's
 * primitive type, and any other type is read as a string. Reflection or JSON failures are wrapped
 * in InvalidMappingException.
 */
package com.nornera.android.utility;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Maps the fields marked with ConfigKey, in this class and its superclasses, to and from JSON.
 * Supported field types: String, boolean, int, long, float, double.
 */
public class ConfigModel
{
    /**
     * The JSON key is name, or key when name is empty. primary marks the fields that identify the
     * model.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ConfigKey
    {
        String name() default "";

        String key() default "";

        boolean primary() default false;
    }

    public JSONObject parseToJSON() throws InvalidMappingException
    {
        JSONObject json = new JSONObject();
        try
        {
            // Superclass fields are written after subclass ones, so if two fields share a key, the
            // superclass value replaces the subclass value in the JSON.
            for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
            {
                for (Field field : c.getDeclaredFields())
                {
                    String key = keyOf(field);
                    if (key != null)
                    {
                        // Needed for private fields; without it field.get throws
                        // IllegalAccessException.
                        field.setAccessible(true);
                        json.put(key, field.get(this));
                    }
                }
            }
        }
        catch (JSONException | IllegalAccessException e)
        {
            throw new InvalidMappingException(getClass().getSimpleName() + " mapping has failed", e);
        }
        return json;
    }

    /**
     * Keys missing from the JSON leave their fields unchanged.
     */
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
            {
                for (Field field : c.getDeclaredFields())
                {
                    String key = keyOf(field);
                    // A key present with a JSON null still reaches setField; a String field then
                    // becomes null.
                    if (key != null && json.has(key))
                    {
                        field.setAccessible(true);
                        setField(field, json, key);
                    }
                }
            }
        }
        catch (JSONException | IllegalAccessException e)
        {
            throw new InvalidMappingException(getClass().getSimpleName() + " mapping has failed", e);
        }
    }

    private void setField(Field field, JSONObject json, String key) throws JSONException, IllegalAccessException
    {
        Class<?> type = field.getType();
        if (type == long.class)
        {
            field.setLong(this, json.getLong(key));
        }
        else if (type == int.class)
        {
            field.setInt(this, json.getInt(key));
        }
        else if (type == boolean.class)
        {
            field.setBoolean(this, json.getBoolean(key));
        }
        else if (type == double.class)
        {
            field.setDouble(this, json.getDouble(key));
        }
        else if (type == float.class)
        {
            // Read as double and narrowed, e.g. 0.1 becomes 0.1f.
            field.setFloat(this, (float) json.getDouble(key));
        }
        else
        {
            // A JSON number such as 5 comes back from getString as the string "5".
            field.set(this, json.isNull(key) ? null : json.getString(key));
        }
    }

    private static String keyOf(Field field)
    {
        ConfigKey annotation = field.getAnnotation(ConfigKey.class);
        // Static fields are skipped even when annotated, so class-wide constants never reach the
        // JSON.
        if (annotation == null || Modifier.isStatic(field.getModifiers()))
        {
            return null;
        }
        // name wins when non-empty: name="a" with key="b" gives "a"; otherwise key is used.
        return annotation.name().isEmpty() ? annotation.key() : annotation.name();
    }
}
