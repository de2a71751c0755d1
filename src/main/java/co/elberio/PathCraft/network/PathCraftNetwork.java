/*
 * Defines the mod's single Forge SimpleChannel and every packet route on it. The channel is built
 * when the class first loads. register() then binds each packet class to a fixed numeric id
 * together with its encode, decode and handle methods. After that, the send helpers push packets
 * either from the server to one or more ServerPlayers, or from the client to the server.
 * Server-to-client helpers skip the send when the player's f_8906_ field is null, while
 * client-to-server helpers send without any check.
 */
package co.elberio.PathCraft.network;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * All PathCraft network traffic, on one channel with a literal, pinned
 * protocol version that must match exactly across client and server.
 */
public final class PathCraftNetwork {

    /**
     * Both predicates on the channel compare this by exact string equality, so a client and a
     * server holding different values refuse to connect. When ids, packet classes or any wire
     * layout change, this value is what keeps mismatched builds apart.
     */
    private static final String PROTOCOL = "19";

    /**
     * Created during static initialisation of this class, so the channel exists before register()
     * or any send helper runs. requireNonNull makes a null channel name fail here, at class load,
     * rather than later inside Forge.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:main")),
            () -> PROTOCOL,
            PROTOCOL::equals,   // client version vs server's advertised version
            PROTOCOL::equals);  // server version vs client's advertised version

    /**
     * Must run before any send helper is used, since CHANNEL can only encode a packet class after
     * its builder has been added. Each id is passed explicitly, so the order of the blocks below
     * does not decide the ids; only the number given to each class does. Every number must stay
     * unique on the channel, and 0 through 21 are all taken.
     */
    public static void register() {
        // Forge checks the direction given here against the side that receives the packet.
        // consumerMainThread queues the handler onto the game's main thread, so handlers may touch
        // world and client state directly.
        var rates = CHANNEL.messageBuilder(SyncRatesPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT);
        rates.encoder(SyncRatesPacket::encode).decoder(SyncRatesPacket::decode)
                .consumerMainThread(SyncRatesPacket::handle).add();

        var data = CHANNEL.messageBuilder(SyncDataPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT);
        data.encoder(SyncDataPacket::encode).decoder(SyncDataPacket::decode)
                .consumerMainThread(SyncDataPacket::handle).add();

        var character = CHANNEL.messageBuilder(SyncCharacterPacket.class, 2, NetworkDirection.PLAY_TO_CLIENT);
        character.encoder(SyncCharacterPacket::encode).decoder(SyncCharacterPacket::decode)
                .consumerMainThread(SyncCharacterPacket::handle).add();

        var result = CHANNEL.messageBuilder(ActionResultPacket.class, 3, NetworkDirection.PLAY_TO_CLIENT);
        result.encoder(ActionResultPacket::encode).decoder(ActionResultPacket::decode)
                .consumerMainThread(ActionResultPacket::handle).add();

        // One of five client-to-server routes, alongside ids 13, 16, 19 and 21. Its handler gets
        // the sender through the NetworkEvent context.
        var action = CHANNEL.messageBuilder(CharacterActionPacket.class, 4, NetworkDirection.PLAY_TO_SERVER);
        action.encoder(CharacterActionPacket::encode).decoder(CharacterActionPacket::decode)
                .consumerMainThread(CharacterActionPacket::handle).add();

        var detection = CHANNEL.messageBuilder(SyncDetectionPacket.class, 5, NetworkDirection.PLAY_TO_CLIENT);
        detection.encoder(SyncDetectionPacket::encode).decoder(SyncDetectionPacket::decode)
                .consumerMainThread(SyncDetectionPacket::handle).add();

        var party = CHANNEL.messageBuilder(SyncPartyPacket.class, 6, NetworkDirection.PLAY_TO_CLIENT);
        party.encoder(SyncPartyPacket::encode).decoder(SyncPartyPacket::decode)
                .consumerMainThread(SyncPartyPacket::handle).add();

        var danger = CHANNEL.messageBuilder(SyncDangerPacket.class, 7, NetworkDirection.PLAY_TO_CLIENT);
        danger.encoder(SyncDangerPacket::encode).decoder(SyncDangerPacket::decode)
                .consumerMainThread(SyncDangerPacket::handle).add();

        var locks = CHANNEL.messageBuilder(SyncLocksPacket.class, 8, NetworkDirection.PLAY_TO_CLIENT);
        locks.encoder(SyncLocksPacket::encode).decoder(SyncLocksPacket::decode)
                .consumerMainThread(SyncLocksPacket::handle).add();

        var companions = CHANNEL.messageBuilder(SyncCompanionsPacket.class, 9, NetworkDirection.PLAY_TO_CLIENT);
        companions.encoder(SyncCompanionsPacket::encode).decoder(SyncCompanionsPacket::decode)
                .consumerMainThread(SyncCompanionsPacket::handle).add();

        // Id 11 is declared ahead of 10. The form block further down takes 10, so no number is
        // skipped despite the block order.
        var senses = CHANNEL.messageBuilder(SyncSensesPacket.class, 11, NetworkDirection.PLAY_TO_CLIENT);
        senses.encoder(SyncSensesPacket::encode).decoder(SyncSensesPacket::decode)
                .consumerMainThread(SyncSensesPacket::handle).add();

        var offers = CHANNEL.messageBuilder(SyncOffersPacket.class, 12, NetworkDirection.PLAY_TO_CLIENT);
        offers.encoder(SyncOffersPacket::encode).decoder(SyncOffersPacket::decode)
                .consumerMainThread(SyncOffersPacket::handle).add();

        var enchant = CHANNEL.messageBuilder(EnchantActionPacket.class, 13, NetworkDirection.PLAY_TO_SERVER);
        enchant.encoder(EnchantActionPacket::encode).decoder(EnchantActionPacket::decode)
                .consumerMainThread(EnchantActionPacket::handle).add();

        var form = CHANNEL.messageBuilder(SyncFormPacket.class, 10, NetworkDirection.PLAY_TO_CLIENT);
        form.encoder(SyncFormPacket::encode).decoder(SyncFormPacket::decode)
                .consumerMainThread(SyncFormPacket::handle).add();
        var tradePreview = CHANNEL.messageBuilder(SyncTradePreviewPacket.class, 14,
                NetworkDirection.PLAY_TO_CLIENT);
        tradePreview.encoder(SyncTradePreviewPacket::encode).decoder(SyncTradePreviewPacket::decode)
                .consumerMainThread(SyncTradePreviewPacket::handle).add();

        var feedback = CHANNEL.messageBuilder(FeedbackSettingsPacket.class, 16,
                NetworkDirection.PLAY_TO_SERVER);
        feedback.encoder(FeedbackSettingsPacket::encode).decoder(FeedbackSettingsPacket::decode)
                .consumerMainThread(FeedbackSettingsPacket::handle).add();

        // Ids 19, 18 and 17 appear in reverse order here; as with every block, only the explicit
        // number matters.
        var studyRequest = CHANNEL.messageBuilder(StudyRequestPacket.class, 19,
                NetworkDirection.PLAY_TO_SERVER);
        studyRequest.encoder(StudyRequestPacket::encode).decoder(StudyRequestPacket::decode)
                .consumerMainThread(StudyRequestPacket::handle).add();

        var study = CHANNEL.messageBuilder(SyncStudyPacket.class, 18,
                NetworkDirection.PLAY_TO_CLIENT);
        study.encoder(SyncStudyPacket::encode).decoder(SyncStudyPacket::decode)
                .consumerMainThread(SyncStudyPacket::handle).add();

        var cast = CHANNEL.messageBuilder(SyncCastPacket.class, 17,
                NetworkDirection.PLAY_TO_CLIENT);
        cast.encoder(SyncCastPacket::encode).decoder(SyncCastPacket::decode)
                .consumerMainThread(SyncCastPacket::handle).add();

        // Ids 20 and 21 run in opposite directions: 20 goes to the client and 21 goes to the
        // server.
        var openWish = CHANNEL.messageBuilder(OpenWishPacket.class, 20,
                NetworkDirection.PLAY_TO_CLIENT);
        openWish.encoder(OpenWishPacket::encode).decoder(OpenWishPacket::decode)
                .consumerMainThread(OpenWishPacket::handle).add();

        var wishChoice = CHANNEL.messageBuilder(WishChoicePacket.class, 21,
                NetworkDirection.PLAY_TO_SERVER);
        wishChoice.encoder(WishChoicePacket::encode).decoder(WishChoicePacket::decode)
                .consumerMainThread(WishChoicePacket::handle).add();

        var nameplate = CHANNEL.messageBuilder(SyncNameplatePacket.class, 15,
                NetworkDirection.PLAY_TO_CLIENT);
        nameplate.encoder(SyncNameplatePacket::encode).decoder(SyncNameplatePacket::decode)
                .consumerMainThread(SyncNameplatePacket::handle).add();
    }

    /**
     * Sends to this one player only, and only when its f_8906_ field is non-null. Otherwise the
     * packet is dropped without any error, so callers cannot tell whether it went out.
     */
    public static void sendOpenWish(ServerPlayer player, OpenWishPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /**
     * Client-side helper: it takes no player, has no guard, and sends over the client's connection
     * to its server.
     */
    public static void sendWishChoice(WishChoicePacket packet) {
        CHANNEL.sendToServer(packet);
    }

    /**
     * Same guard and single-player target as sendOpenWish. The packet carries the nested JSON maps
     * that SyncDataPacket encodes.
     */
    public static void sendData(ServerPlayer player, SyncDataPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendCharacter(ServerPlayer player, SyncCharacterPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendResult(ServerPlayer player, ActionResultPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendAction(CharacterActionPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendDetection(ServerPlayer player, SyncDetectionPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendDanger(ServerPlayer player, SyncDangerPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendSenses(ServerPlayer player, SyncSensesPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendOffers(ServerPlayer player, SyncOffersPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendTradePreview(ServerPlayer player, SyncTradePreviewPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendFeedbackSettings(FeedbackSettingsPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendEnchantAction(EnchantActionPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendLocks(ServerPlayer player, SyncLocksPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /**
     * Unlike the other server-to-client helpers, this targets the player and every client tracking
     * that player's entity, so onlookers learn the form as well as its owner. The guard still
     * checks only the owner's f_8906_.
     */
    public static void sendForm(ServerPlayer player, SyncFormPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
        }
    }

    /**
     * Targets one client only, and that client need not be the player whose form is inside. The
     * packet's playerId names the owner, so this can update a single viewer without resending to
     * every tracker.
     */
    public static void sendFormTo(ServerPlayer client, SyncFormPacket packet) {
        if (client.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> client), packet);
        }
    }

    public static void sendStudyRequest(StudyRequestPacket packet) {
        CHANNEL.sendToServer(packet);
    }

    public static void sendStudy(ServerPlayer player, SyncStudyPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendCast(ServerPlayer player, SyncCastPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /**
     * Same tracking-and-self fan-out as sendForm, applied to the nameplate packet.
     */
    public static void sendNameplate(ServerPlayer player, SyncNameplatePacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    packet);
        }
    }

    /**
     * Single-client counterpart of sendNameplate, mirroring sendFormTo.
     */
    public static void sendNameplateTo(ServerPlayer client, SyncNameplatePacket packet) {
        if (client.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> client), packet);
        }
    }

    public static void sendCompanions(ServerPlayer player, SyncCompanionsPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendParty(ServerPlayer player, SyncPartyPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    public static void sendRates(ServerPlayer player, SyncRatesPacket packet) {
        if (player.f_8906_ != null) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /**
     * Private, so no instances can be made from outside; every member is static.
     */
    private PathCraftNetwork() {
    }
}
