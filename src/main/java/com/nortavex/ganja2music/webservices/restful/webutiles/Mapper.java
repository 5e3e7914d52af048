package com.nortavex.ganja2music.webservices.restful.webutiles;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

/**
 * JSON conversion of beans through Jackson, plain or packed with GZFactory. A text that cannot be
 * decoded throws an unchecked exception (AbstractRestful catches it and reports a failure).
 */
public class Mapper {

    /**
     * ObjectMapper is thread-safe once configured, so one instance serves every request.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private Mapper() {
    }

    /**
     * The bean as JSON text, indented when pretty is true.
     */
    public static String createJsonBeanString(Object bean, boolean pretty) {
        try {
            if (pretty) {
                return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(bean);
            }
            return MAPPER.writeValueAsString(bean);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write JSON of " + bean, e);
        }
    }

    /**
     * The bean as JSON, deflated and Base64-encoded by GZFactory.compressPackage.
     */
    public static String createCompressedJsonBean(Object bean) {
        return GZFactory.compressPackage(createJsonBeanString(bean, false));
    }

    /**
     * Unpacks a GZFactory.compressPackage text and reads its JSON as type. Throws an unchecked
     * exception when the text cannot be unpacked or its JSON does not fit the type.
     */
    public static <T> T createDecompressedJsonBean(String packed, Class<T> type) {
        String json = GZFactory.decompressPackage(packed);
        if (json == null) {
            throw new IllegalArgumentException("Cannot decompress the package");
        }
        return createJsonBeanObject(json, type);
    }

    /**
     * Reads JSON text as type. Throws an unchecked exception when the text is null, empty or not
     * JSON of that type.
     */
    public static <T> T createJsonBeanObject(String json, Class<T> type) {
        if (json == null) {
            throw new IllegalArgumentException("No JSON to read");
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read JSON as " + type.getName(), e);
        }
    }
}
