package unnamed

import org.json.JSONObject

/**
 * The Pigeon codec of the native-calls API over JSON: a [CallAction] is written as
 * {"CallAction": code}, a [CallRequest] as {"CallRequest": [fields]} and a [CallState] as
 * {"CallState": [fields]}; everything else as plain JSON.
 */
class NativeCallsCodec : JsonMessageCodec() {
    override fun toJson(value: Any?): Any = when (value) {
        is CallAction -> JSONObject().put("CallAction", value.code)
        is CallRequest -> JSONObject().put("CallRequest", toJson(value.toList()))
        is CallState -> JSONObject().put("CallState", toJson(value.toList()))
        else -> super.toJson(value)
    }

    override fun fromJson(json: Any?): Any? {
        if (json is JSONObject && json.length() == 1) {
            when {
                json.has("CallAction") -> return CallAction.FACTORY.invoke(json.get("CallAction"))
                json.has("CallRequest") -> return CallRequest.fromList(fromJson(json.get("CallRequest")) as List<*>)
                json.has("CallState") -> return CallState.fromList(fromJson(json.get("CallState")) as List<Any?>)
            }
        }
        return super.fromJson(json)
    }
}
