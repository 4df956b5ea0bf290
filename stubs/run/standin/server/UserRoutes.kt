// Part of the stand-in API server (ApiServer.kt): engine accounts, binding, contacts,
// organisations, settings and client info, as UserApi and KeepApi call them.
package standin.server

import standin.server.ApiServer.ApiError
import standin.server.ApiServer.EngineAccount
import java.security.MessageDigest
import java.util.UUID

class UserRoutes(private val server: ApiServer) {

    /** Engine account ids, one per user for the server's life, so a user keeps its engine id. */
    private val accountIds = HashMap<String, Int>()

    /** Tokens issued at bind, to the user number they stand for. */
    val tokens = HashMap<String, String>()

    /** The last client info each device (by uuid) put. */
    val clients = HashMap<String, Map<String, String>>()

    init {
        with(server) {
            api("/sdk.leia.account.apply.do") { c ->
                val no = c.need("employeeNo")
                val uuid = c.param("uuid").orEmpty()
                val held = account(no)
                if (held != null && held.uuid != uuid) throw ApiError(ApiServer.ERR_EXISTS, "account is held by another device", accountReply(held))
                accountReply((held ?: lease(no, uuid)).apply { keptAt = System.currentTimeMillis() })
            }
            api("/sdk.leia.account.keep.do") { c ->
                (account(c.need("employeeNo")) ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "no account held")).keptAt = System.currentTimeMillis()
                null
            }
            api("/sdk.leia.account.free.do") { c -> account(c.need("employeeNo"))?.let(::free); null }

            api("/sdk.leia.ps.bind.by.user.password.do") { c ->
                val user = c.need("user")
                val u = users.find { it.loginName == user || it.no == user }
                if (u == null || !md5(u.password).equals(c.need("password"), ignoreCase = true)) {
                    throw ApiError(ApiServer.ERR_AUTH, "wrong user or password")
                }
                bindReply(u, UUID.randomUUID().toString().also { tokens[it] = u.no })
            }
            api("/sdk.leia.ps.bind.by.token.do") { c ->
                val token = c.need("token")
                val u = user(tokens[token]) ?: users.find { it.token == token } ?: throw ApiError(ApiServer.ERR_AUTH, "unknown token")
                bindReply(u, token)
            }
            api("/sdk.refresh.token.do") { c ->
                val no = tokens.remove(c.need("token")) ?: throw ApiError(ApiServer.ERR_AUTH, "unknown token")
                UUID.randomUUID().toString().also { tokens[it] = no }
            }
            api("/sdk.leia.ps.user.info.get.do") { c -> contact(user(c.need("no")) ?: throw ApiError(ApiServer.ERR_NOT_FOUND, "no such user")) }
            api("/sdk.leia.ps.users.info.get.do") { c ->
                mapOf("items" to c.need("nos").split(',').mapNotNull { user(it.trim()) }.map(::contact))
            }
            api("/sdk.leia.ps.contact.search.do") { c ->
                val keyword = c.param("keyword").orEmpty()
                val orgNo = c.param("orgNo")
                val inConference = c.param("conferenceID")?.toIntOrNull()?.let { conferenceRoutes.liveMembers(it) }.orEmpty()
                val hits = users.filter { u ->
                    u.no != c.param("no") && u.no !in inConference && (orgNo == null || u.orgNo == orgNo) &&
                        listOf(u.no, u.name, u.loginName, u.mobile).any { it.contains(keyword, ignoreCase = true) }
                }
                mapOf("total" to hits.size, "items" to hits.drop(c.int("start", 0)).take(c.int("count", 20)).map(::contact))
            }
            api("/sdk.leia.ps.organization.get.do") { mapOf("items" to data.getAsJsonArray("organizations")) }
            api("/sdk.configuration.get.do") { data.getAsJsonObject("configuration") }
            api("/sdk.leia.ps.configuration.list.do") { data.getAsJsonArray("configurations") }
            api("/sdk.system.client.info.put.do") { c ->
                clients[c.param("uuid") ?: c.need("model")] = c.params - setOf("appKey", "nonce", "timestamp", "signature", "token")
                null
            }
        }
    }

    /** The account user [no] holds now; one not kept for its lease is freed first. */
    fun account(no: String): EngineAccount? {
        val held = server.engineAccounts.values.find { it.employeeNo == no } ?: return null
        if (server.expired(held)) free(held)
        return held.takeUnless { server.expired(it) }
    }

    private fun lease(no: String, uuid: String): EngineAccount {
        val id = accountIds.getOrPut(no) { 10001 + accountIds.size }
        val password = server.data.getAsJsonObject("configuration").getAsJsonObject("other")["up"].asString
        return EngineAccount(id, "leia$id", password, no, uuid).also { account ->
            server.engineAccounts[account.login] = account
            server.accountListeners.forEach { it(account, true) }
        }
    }

    private fun free(account: EngineAccount) {
        if (server.engineAccounts.remove(account.login) != null) server.accountListeners.forEach { it(account, false) }
    }

    private fun accountReply(a: EngineAccount) = mapOf(
        "user" to mapOf("id" to a.id, "email" to "", "mobile" to a.login, "loginName" to a.login, "uuid" to a.uuid),
        "expireTick" to ApiServer.LEASE_SECONDS,
    )

    private fun bindReply(u: ApiServer.User, token: String) = mapOf(
        "no" to u.no, "name" to u.name, "avatar" to u.avatar, "token" to token, "comment" to u.comment,
        "bgColor" to u.bgColor, "type" to u.type, "createTime" to u.createTime, "corpNo" to u.corpNo,
    )

    fun contact(u: ApiServer.User) = mapOf(
        "no" to u.no, "comment" to u.comment, "state" to u.state, "name" to u.name, "avatar" to u.avatar, "bgColor" to u.bgColor,
    )

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
