/*
 * Talks to the Discord REST API over java.net.http, sending the bot token on each request and
 * building every URL from the API base held by ConfigManager. splitUrl pulls the channel id from a
 * channel URL. testConnectivity creates and then deletes a throwaway thread to prove access,
 * createForumPost opens one thread per report and stores the returned id on it, and editPostStatus
 * later renames that thread by the stored id. Each call builds its own client, blocks for the
 * response, and reports failure as false after logging.
 */
package me.syrenia.forumposter.managers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import me.syrenia.forumposter.ForumPoster;
import me.syrenia.forumposter.data.Report;

public class BotManager {

    private final ForumPoster plugin;
    /**
     * Sent as "Bot <token>" in the Authorization header of every request.
     */
    private final String botToken;

    public BotManager(ForumPoster plugin, String botToken) {
        this.plugin = plugin;
        this.botToken = botToken;
    }

    /**
     * Splits a Discord URL into Guild ID and Channel ID.
     * @param url The Discord URL
     * @return String[] containing { guild id, channel id }
     */
    private static String[] splitUrl(String url) {
        // Strips the trailing slash
        url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;

        // Extract guild ID and channel ID from the URL
        // URL format: https://discord.com/channels/{guild_id}/{channel_id}
        final String[] split = url.split("/");

        if (split.length < 6)
            throw new IllegalArgumentException("Invalid Discord URL format. Expected: https://discord.com/channels/{guild_id}/{channel_id}");


        final String guildId = split[4];
        final String channelId = split[5];

        return new String[] {
                guildId,
                channelId
        };
    }

    /**
     * Test the bot token and channel access by attempting to create and immediately delete a test thread
     * @param channelUrl The Discord channel URL to test
     * @return true if the bot can successfully create and delete threads, false otherwise
     */
    public boolean testConnectivity(String channelUrl) {
        try {
            // Only the channel id is used here.
            final String[] urlParts = splitUrl(channelUrl);
            String channelId = urlParts[1];

            // One client serves both the create and the delete request.
            HttpClient client = HttpClient.newHttpClient();

            // Create test thread
            JsonObject jsonPayload = new JsonObject();
            jsonPayload.addProperty("name", "Bot Test - Please Ignore");

            JsonObject messageObj = new JsonObject();
            messageObj.addProperty("content", "✅ Bot connection test successful! This thread will be deleted automatically.");
            jsonPayload.add("message", messageObj);

            HttpRequest createRequest = HttpRequest.newBuilder()
                    .uri(URI.create(plugin.getConfigManager().getBotApi() + "/channels/" + channelId + "/threads"))
                    .header("Authorization", "Bot " + botToken)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(jsonPayload.toString()))
                    .build();

            HttpResponse<String> createResponse = client.send(createRequest, HttpResponse.BodyHandlers.ofString());

            // Both 200 and 201 count as created; any other code ends the test before a thread id
            // is read.
            if (createResponse.statusCode() != 201 && createResponse.statusCode() != 200) {
                plugin.getLogger().warning("Bot connectivity test failed. Status: " + createResponse.statusCode());
                plugin.getLogger().warning("Response: " + createResponse.body());

                return false;
            }

            // Extract thread ID from response
            JsonObject responseJson = JsonParser.parseString(createResponse.body()).getAsJsonObject();
            // The new thread's id is needed because deletion addresses the thread itself as a
            // channel.
            String threadId = responseJson.get("id").getAsString();

            // Delete the test thread
            HttpRequest deleteRequest = HttpRequest.newBuilder()
                    .uri(URI.create(plugin.getConfigManager().getBotApi() + "/channels/" + threadId))
                    .header("Authorization", "Bot " + botToken)
                    .DELETE()
                    .build();

            HttpResponse<String> deleteResponse = client.send(deleteRequest, HttpResponse.BodyHandlers.ofString());

            // Deletion succeeds only on 200, so true means both steps succeeded.
            if (deleteResponse.statusCode() == 200) {
                return true;
            } else {
                plugin.getLogger().warning("Bot thread created but failed to delete. Status: " + deleteResponse.statusCode());
                plugin.getLogger().warning("Response: " + deleteResponse.body());
                plugin.getLogger().warning("You may need to delete the test thread manually.");

                return false;
            }

        } catch (IllegalArgumentException e) {
            // Catches splitUrl's format error and also a malformed URI from URI.create, which
            // throws IllegalArgumentException.
            plugin.getLogger().warning("Invalid URL format: " + e.getMessage());
            return false;
        } catch (Exception e) {
            // Restores the interrupt flag so code further up this thread can still see the
            // interruption.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            plugin.getLogger().warning("Bot connectivity test failed: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts the report as a new thread and, on 200 or 201, stores the returned thread id on the
     * report. Only IllegalArgumentException, IOException and InterruptedException are caught, so
     * runtime errors such as an unparsable response body propagate.
     */
    public boolean createForumPost(String channelUrl, Report report) {
        // Declared before the try so the IOException handler can log whatever message JSON was
        // built.
        JsonObject messageObj = new JsonObject(); // Outside for debugging
        try {
            final String[] urlParts = splitUrl(channelUrl);
            final String channelId = urlParts[1];

            HttpClient client = HttpClient.newHttpClient();

            // Create the thread with basic info
            JsonObject jsonPayload = new JsonObject();

            // Title takes the form "[STATUS] author - content".
            String threadName = "[" + report.getStatus() + "] " + report.getAuthorName() + " - ";
            String content = report.getContent();
            String combined = threadName + content;

            // Trim if too long
            if (combined.length() > 100) {
                // A combined title over 100 chars keeps its first 97 and adds "...", giving
                // exactly 100. A 150-char title becomes 97 chars plus "...".
                threadName = combined.substring(0, 97) + "...";
            } else {
                threadName = combined;
            }

            jsonPayload.addProperty("name", threadName);

            StringBuilder sb = new StringBuilder();
            sb.append("**Post ID**: ").append(report.getId()).append('\n');
            sb.append("**Author**: ").append(report.getAuthorName()).append('\n');
            sb.append("**Category**: ").append(report.getCategory().getDisplay()).append('\n');
            sb.append("**Location**: ").append(report.getFormattedLocation()).append('\n');
            // <t:SECONDS:R> is Discord's markup for a relative time, which is why the timestamp is
            // kept in epoch seconds.
            sb.append("**Created**: ").append("<t:").append(report.getTimestamp()).append(":R>").append('\n');
            sb.append("**Content**:\n\n");
            sb.append(report.getContent());

            messageObj.addProperty("content", sb.toString());
            jsonPayload.add("message", messageObj);

            HttpRequest createRequest = HttpRequest.newBuilder()
                    .uri(URI.create(plugin.getConfigManager().getBotApi() + "/channels/" + channelId + "/threads"))
                    .header("Authorization", "Bot " + botToken)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(jsonPayload.toString()))
                    .build();

            HttpResponse<String> createResponse = client.send(createRequest, HttpResponse.BodyHandlers.ofString());

            if (createResponse.statusCode() == 201 || createResponse.statusCode() == 200) {
                JsonObject responseJson = JsonParser.parseString(createResponse.body()).getAsJsonObject();
                String threadId = responseJson.get("id").getAsString();
                // The id lives only in memory until FileManager.save writes the report out.
                report.setThreadID(threadId);
                return true;
            } else {
                plugin.getLogger().warning("Failed to submit report to Discord. Status: " + createResponse.statusCode());
                plugin.getLogger().warning("Response: " + createResponse.body());
                return false;
            }

        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid URL format: " + e.getMessage());
            return false;
        } catch (IOException e) {
            // Any I/O failure from send lands here and logs a block with the message JSON and the
            // Java, server and plugin versions.
            plugin.getLogger().severe("Invalid report layout.");
            plugin.getLogger().severe("Please report this at https://support.example/forumposter with the following dump: ");
            plugin.getLogger().severe("===== BEGIN DEV PLUGIN DUMP =====");

            plugin.getLogger().severe("PLUGIN: ForumPoster");
            plugin.getLogger().severe("ERROR: INVALID REPORT LAYOUT");
            plugin.getLogger().severe("LAYOUT: " + (messageObj != null ? messageObj.toString() : "<message not initialised>"));
            plugin.getLogger().severe("JAVA VERSION: " + System.getProperty("java.version"));
            plugin.getLogger().severe("SERVER: " + plugin.getServer().getName() + " " + plugin.getServer().getVersion());
            plugin.getLogger().severe("PLUGIN VERSION: " + plugin.getPluginMeta().getVersion());

            plugin.getLogger().severe("===== END DEV PLUGIN DUMP =====");

            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            plugin.getLogger().warning("Failed to submit report to Discord due to network interruption.");
            return false;
        }
    }

    public boolean editPostStatus(String channelUrl, Report report) {
        try {
            // A report that was never posted still holds "0", the constructor default.
            final String threadId = report.getThreadID();

            HttpClient client = HttpClient.newHttpClient();

            // Create update payload
            JsonObject jsonPayload = new JsonObject();
            // Include status in the name field to preserve metadata
            jsonPayload.addProperty("name", "[" + report.getStatus() + "] " + report.getAuthorName() + " - " + report.getContent().substring(0, Math.min(70, report.getContent().length())) + (report.getContent().length() > 70 ? "..." : ""));

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(plugin.getConfigManager().getBotApi() + "/channels/" + threadId))
                    .header("Authorization", "Bot " + botToken)
                    .header("Content-Type", "application/json")
                    .method("PATCH", HttpRequest.BodyPublishers.ofString(jsonPayload.toString()))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            if (response.statusCode() == 200) {
                return true;
            } else {
                plugin.getLogger().warning("Failed to update forum post status. Status: " + response.statusCode());
                plugin.getLogger().warning("Response: " + response.body());
                return false;
            }

        } catch (Exception e) {
            // Catches everything, including URI errors from the API base or thread id, and
            // restores the interrupt flag if set.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            plugin.getLogger().warning("Failed to update forum post status: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
