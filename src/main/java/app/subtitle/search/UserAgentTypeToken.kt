package app.subtitle.search

import com.google.gson.reflect.TypeToken

/** The type of the remote config's user-agent list. */
class UserAgentTypeToken : TypeToken<List<String>>()
