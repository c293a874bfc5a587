package schema

import org.json.JSONObject

/** Gives an item of a CORE result (a device snapshot as its JSON fields) as the schema fields the assistant's recipes name. */
class CoreResultItemToSchemaFieldsMapper {

    /** A JSON null gives null, as a field the snapshot lacks does. */
    fun serializeJob(item: JSONObject): Map<String, Any?> =
        item.keys().asSequence().associateWith { key -> item.opt(key).takeUnless { it == JSONObject.NULL } }
}
