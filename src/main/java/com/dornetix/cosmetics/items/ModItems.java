/*
 * Declares every cosmetic item of the mod as a static field, queues it on one of two deferred item
 * registers, and sorts the returned holders into shared lists that other code can iterate. Armor
 * sets go through registerCosmeticArmor or registerCosmeticPolice, which register a chestplate,
 * leggings and boots per name. Accessories go through the registerCosmeticItem family, and the
 * cape goes through registerCosmeticCape. Every field initializer runs during class
 * initialization, so touching the class (for example by calling register) queues all entries
 * before either register is attached to the event bus. The items themselves are built later by the
 * supplied lambdas, when the registry event fires, and only from then on can the holders be
 * resolved with get.
 */
package com.dornetix.cosmetics.items;

import com.dornetix.cosmetics.ModInformation;
import com.dornetix.cosmetics.items.base.ItemArmorBase;
import com.dornetix.cosmetics.items.base.tier.ArmorTier;
import com.dornetix.cosmetics.items.register.ItemAccesoryCosmetic;
import com.dornetix.cosmetics.items.register.ItemArmorCosmetic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state. Every collection below is filled as a side effect of the field
 * initializers, in source order, so moving a field changes its position in the lists.
 */
public class ModItems {

    /**
     * Receives every armor piece, from both the anime and the police path, under the mod's
     * namespace, with ids built as name_ plus the armor type's name.
     */
    public static DeferredRegister<Item> ARMORS_COSMETIC = DeferredRegister.create(Registries.ITEM, ModInformation.MODID);
    
    /**
     * Receives the accessories and the cape, each under its bare name as id. Both registers target
     * the same item registry and namespace, so an id must be unique across the two registers, not
     * only within one.
     */
    public static DeferredRegister<Item> ITEMS_COSMETIC = DeferredRegister.create(Registries.ITEM, ModInformation.MODID);
    
    /**
     * Filled by registerCosmetic, so it holds the three pieces of each registerCosmeticArmor set
     * and any chestplate from registerCosmeticChestplate. These lists must stay declared above the
     * registering fields: static initializers run in source order, and a list declared further
     * down would still be null at the first add, which would fail class initialization with a
     * NullPointerException.
     */
    public static List<DeferredHolder<Item, ? extends ItemArmorBase>> COSMETIC_MODEL_ANIME = new ArrayList<>();
    /**
     * Holds the pieces registered through registerCosmeticPolice. With the four police calls below
     * it ends up with 12 holders: chestplate, leggings and boots for each name, in call order.
     */
    public static List<DeferredHolder<Item, ? extends ItemArmorBase>> COSMETIC_MODEL_POLICE = new ArrayList<>();
    /**
     * Holds every accessory from registerCosmeticItem, colorable or not, but not the cape, which
     * takes its own path.
     */
    public static List<DeferredHolder<Item, ? extends ItemArmorBase>> COSMETIC_MODEL_ACCESORIES = new ArrayList<>();
    /**
     * Only registerCosmeticCape adds here, so with the current fields it holds the single cape
     * holder.
     */
    public static List<DeferredHolder<Item, ? extends ItemArmorBase>> COSMETIC_CAPE_MODEL_ACCESORIES = new ArrayList<>();

    /**
     * A colorable accessory appears both here and in one of the two lists above. The order follows
     * the field declarations, from long_hat first to cape last, with 26 entries in all.
     */
    public static final List<DeferredHolder<Item, ItemAccesoryCosmetic>> COLORABLE_ACCESORIES = new ArrayList<>();
    /**
     * DeferredHolder.get needs the items registry to be populated already, so call this only after
     * registration. Each call builds a new array of one-item stacks, in registration order, and an
     * empty array if nothing colorable was registered.
     */
    public static ItemStack[] getColorableAccessoryStacks() {
        // With the current fields the array has 26 entries: index 0 is long_hat and the last index
        // is the cape.
        return COLORABLE_ACCESORIES.stream().map(DeferredHolder::get).map(ItemStack::new).toArray(ItemStack[]::new);
    }

    /**
     * Takes the police path, so its three pieces land in COSMETIC_MODEL_POLICE instead of
     * COSMETIC_MODEL_ANIME. The array holds chestplate, leggings and boots at indexes 0, 1 and 2.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] POLICE_MALE = registerCosmeticPolice("police_male");

    /**
     * These three also take the police path. Their names differ, so each one gets its own
     * chestplate, leggings and boots ids.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] CHEF_STARS1 = registerCosmeticPolice("chef_stars1");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] CHEF_STARS2 = registerCosmeticPolice("chef_stars2");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] CHEF_STARS3 = registerCosmeticPolice("chef_stars3");


    /**
     * From here on, each armor field registers three pieces through registerCosmeticArmor into
     * COSMETIC_MODEL_ANIME. The registry id is built from the string argument, not from the field
     * name.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] RICK = registerCosmeticArmor("rick");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] MORTY = registerCosmeticArmor("morty");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] SHREK = registerCosmeticArmor("shrek");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] BULMA = registerCosmeticArmor("bulma");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] MILK = registerCosmeticArmor("milk");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] MR_SATAN = registerCosmeticArmor("mr_satan");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] YAJIROBE = registerCosmeticArmor("yajirobe");

    //--------------------------------------Z WARRIORS-----------------------------------------------
    public static DeferredHolder<Item, ItemArmorCosmetic>[] TAO_PAI_PAI = registerCosmeticArmor("tao_pai_pai");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] TENSHINHAN = registerCosmeticArmor("tenshinhan");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] YAMCHA = registerCosmeticArmor("yamcha");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] PICCOLO = registerCosmeticArmor("piccolo");

    //--------------------------------------SAYANS-----------------------------------------------
    public static DeferredHolder<Item, ItemArmorCosmetic>[] RADDITZ = registerCosmeticArmor("raditz");
    /**
     * Section headings have no effect on the code. The registers and lists see only call order,
     * which decides where each holder sits in COSMETIC_MODEL_ANIME.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] NAPPA = registerCosmeticArmor("nappa");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] KING_VEGETA = registerCosmeticArmor("king_vegeta");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] BARDOCK = registerCosmeticArmor("bardock");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] TURLES = registerCosmeticArmor("turles");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] VEGETA = registerCosmeticArmor("vegeta");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] VEGETA_G2 = registerCosmeticArmor("vegeta_g2");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] GOKU_G1 = registerCosmeticArmor("goku_g1");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] GOKU_G2 = registerCosmeticArmor("goku_g2");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] GOHAN = registerCosmeticArmor("gohan");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] SAIYAMAN = registerCosmeticArmor("saiyaman");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] FUTURE_TRUNKS = registerCosmeticArmor("future_trunks");

    //---------------------------------------HUMANOID ENEMY-----------------------------------
    public static DeferredHolder<Item, ItemArmorCosmetic>[] ANDROID_16 = registerCosmeticArmor("android_16");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] ANDROID_17 = registerCosmeticArmor("android_17");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] ANDROID_18 = registerCosmeticArmor("android_18");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] DABURA = registerCosmeticArmor("dabura");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] BOJACK = registerCosmeticArmor("bojack");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] TAPION = registerCosmeticArmor("tapion");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] CABBA = registerCosmeticArmor("cabba");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] KALE = registerCosmeticArmor("kale");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] CAULIFLA = registerCosmeticArmor("caulifla");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] HIT = registerCosmeticArmor("hit");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] BROLY_G1 = registerCosmeticArmor("broly_g1");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] BROLY_G2 = registerCosmeticArmor("broly_g2");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] CHEELAI = registerCosmeticArmor("cheelai");

    //---------------------------------------HUMANOID-----------------------------------
    public static DeferredHolder<Item, ItemArmorCosmetic>[] MR_POPO = registerCosmeticArmor("mr_popo");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] KING_KAI = registerCosmeticArmor("king_kai");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] SUPREME_KAI = registerCosmeticArmor("supreme_kai");

    //--------------------------------------Z WARRIORS FUSION-----------------------------------------------
    public static DeferredHolder<Item, ItemArmorCosmetic>[] GOKU_BLACK = registerCosmeticArmor("goku_black");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] ZAMASU = registerCosmeticArmor("zamasu");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] JIREN = registerCosmeticArmor("jiren");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] GOGETA = registerCosmeticArmor("gogeta");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] VEGITO = registerCosmeticArmor("vegito");


    //-----------------------------------DEITYS------------------------------------------------------------------
    
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_1_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_1_god_of_destruction");
    /**
     * The twelve universe ids differ only in their number. Each call still yields three distinct
     * ids, so this block adds 36 holders to COSMETIC_MODEL_ANIME.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_2_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_2_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_3_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_3_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_4_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_4_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_5_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_5_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_6_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_6_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_7_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_7_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_8_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_8_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_9_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_9_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_10_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_10_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_11_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_11_god_of_destruction");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] UNIVERSE_12_GOD_OF_DESTRUCTION = registerCosmeticArmor("universe_12_god_of_destruction");
    
    public static DeferredHolder<Item, ItemArmorCosmetic>[] WHIS = registerCosmeticArmor("whis");
    
    public static DeferredHolder<Item, ItemArmorCosmetic>[] DAISHINKAN = registerCosmeticArmor("daishinkan");
    
    
    //-----------------------------------BOSS------------------------------------------------------------------

    public static DeferredHolder<Item, ItemArmorCosmetic>[] ZENOSAMA = registerCosmeticArmor("zenosama");

    //-----------------------------------NARUTO------------------------------------------------------------------

    //-------------------------------------KONOHA--------------------------------------------------------------------

    public static DeferredHolder<Item, ItemArmorCosmetic>[] KIBA = registerCosmeticArmor("kiba");
    /**
     * Same armor path as above. A name reused anywhere in this class, even under another heading,
     * would make registration fail on the duplicate id.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] INO = registerCosmeticArmor("ino");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] CHOJI = registerCosmeticArmor("choji");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] SHIKAMARU = registerCosmeticArmor("shikamaru");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] SHINO = registerCosmeticArmor("shino");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] HAKU = registerCosmeticArmor("haku");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] ZABUZA = registerCosmeticArmor("zabuza");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] TEMARI = registerCosmeticArmor("temari");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] KANKURO = registerCosmeticArmor("kankuro");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] SAKURA = registerCosmeticArmor("sakura");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] HINATA = registerCosmeticArmor("hinata");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] NEJI = registerCosmeticArmor("neji");


    //------------------CLAN O SECTA
    public static DeferredHolder<Item, ItemArmorCosmetic>[] KUSHINA = registerCosmeticArmor("kushina");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] DANZO = registerCosmeticArmor("danzo");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] KIMIMARO = registerCosmeticArmor("kimimaro");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] SHISUI = registerCosmeticArmor("shisui");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] ROCK_LEE = registerCosmeticArmor("rock_lee");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] KAKASHI = registerCosmeticArmor("kakashi");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] JIRAIYA = registerCosmeticArmor("jiraiya");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] KILLER_B = registerCosmeticArmor("killer_b");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] GAARA = registerCosmeticArmor("gaara");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] TSUNADE = registerCosmeticArmor("tsunade");

    //-----------------AKATSUKI
    public static DeferredHolder<Item, ItemArmorCosmetic>[] DEIDARA = registerCosmeticArmor("deidara");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] KAKUZU = registerCosmeticArmor("kakuzu");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] KABUTO = registerCosmeticArmor("kabuto");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] OROCHIMARU = registerCosmeticArmor("orochimaru");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] HANZO = registerCosmeticArmor("hanzo");

    //----------------------------------NORMALES

    public static DeferredHolder<Item, ItemArmorCosmetic>[] TOBIRAMA = registerCosmeticArmor("tobirama");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] MINATO = registerCosmeticArmor("minato");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] HASHIRAMA = registerCosmeticArmor("hashirama");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] ITACHI = registerCosmeticArmor("itachi");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] SASUKE = registerCosmeticArmor("sasuke");

    public static DeferredHolder<Item, ItemArmorCosmetic>[] MADARA = registerCosmeticArmor("madara");
    public static DeferredHolder<Item, ItemArmorCosmetic>[] OBITO = registerCosmeticArmor("obito");

    /**
     * Last armor set. The accessory fields below do not touch COSMETIC_MODEL_ANIME or
     * COSMETIC_MODEL_POLICE.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] NARUTO = registerCosmeticArmor("naruto");




    /**
     * Accessory fields start here. In the two-argument overloads the boolean is renderAboveArmor.
     * These plain items are not colorable, so they go only into COSMETIC_MODEL_ACCESORIES.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> SACRED_STAFF = registerCosmeticItem("sacred_staff", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> Z_SWORD = registerCosmeticItem("z_sword_cosmetic", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> TRUNKS_SWORD = registerCosmeticItem("trunks_sword_cosmetic", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> TAPION_SWORD = registerCosmeticItem("tapion_sword_cosmetic", true);

    //------------------HALO
    public static DeferredHolder<Item, ItemAccesoryCosmetic> HALO = registerCosmeticItem("halo", true);

    //-------------------HATS
    public static DeferredHolder<Item, ItemAccesoryCosmetic> LONG_HAT = registerCosmeticColoreableItem("long_hat", true);
    /**
     * The coloreable overload sets colorable to true, so each hat is added both to
     * COSMETIC_MODEL_ACCESORIES and to COLORABLE_ACCESORIES. With long_hat declared first,
     * long_hat is the first entry of COLORABLE_ACCESORIES.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> SHORT_HAT = registerCosmeticColoreableItem("short_hat", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> CAP = registerCosmeticColoreableItem("cap", true);

    /**
     * Left and right trackers are separate ids and separate items. Nothing in this class links a
     * pair or the single tracker of the same color below.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> GREEN_TRACKER_LEFT = registerCosmeticItem("green_saiyan_left_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> GREEN_TRACKER_RIGHT = registerCosmeticItem("green_saiyan_right_tracker", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> RED_TRACKER_LEFT = registerCosmeticItem("red_saiyan_left_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> RED_TRACKER_RIGHT = registerCosmeticItem("red_saiyan_right_tracker", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> BLUE_TRACKER_LEFT = registerCosmeticItem("blue_saiyan_left_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BLUE_TRACKER_RIGHT = registerCosmeticItem("blue_saiyan_right_tracker", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> YELLOW_TRACKER_LEFT = registerCosmeticItem("yellow_saiyan_left_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> YELLOW_TRACKER_RIGHT = registerCosmeticItem("yellow_saiyan_right_tracker", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> PURPLE_TRACKER_LEFT = registerCosmeticItem("purple_saiyan_left_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> PURPLE_TRACKER_RIGHT = registerCosmeticItem("purple_saiyan_right_tracker", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> GREEN_TRACKER = registerCosmeticItem("green_saiyan_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> RED_TRACKER = registerCosmeticItem("red_saiyan_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BLUE_TRACKER = registerCosmeticItem("blue_saiyan_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> YELLOW_TRACKER = registerCosmeticItem("yellow_saiyan_tracker", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> PURPLE_TRACKER = registerCosmeticItem("purple_saiyan_tracker", true);

    //------------------ANGEL
    public static DeferredHolder<Item, ItemAccesoryCosmetic> ANGEL_COLLAR = registerCosmeticColoreableItem("angel_collar", false);
    /**
     * Like angel_collar, this one is colorable and passes false, so both angel items are built
     * with renderAboveArmor false.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> ANGEL_RING = registerCosmeticColoreableItem("angel_ring", false);

    //-----------------POKETS
    public static DeferredHolder<Item, ItemAccesoryCosmetic> LEFT_POCKET = registerCosmeticColoreableItem("left_pocket", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> RIGHT_POCKET = registerCosmeticColoreableItem("right_pocket", false);


    //-----------------BODY ACCESORIES 

    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY_1 = registerCosmeticColoreableItem("body_accesory_1", false);
    /**
     * All eleven body accessories are colorable with renderAboveArmor false, and they enter
     * COLORABLE_ACCESORIES in numeric order after the two pockets.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY2 = registerCosmeticColoreableItem("body_accesory_2", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY3 = registerCosmeticColoreableItem("body_accesory_3", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY4 = registerCosmeticColoreableItem("body_accesory_4", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY5 = registerCosmeticColoreableItem("body_accesory_5", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY6 = registerCosmeticColoreableItem("body_accesory_6", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY7 = registerCosmeticColoreableItem("body_accesory_7", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY8 = registerCosmeticColoreableItem("body_accesory_8", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY9 = registerCosmeticColoreableItem("body_accesory_9", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY10 = registerCosmeticColoreableItem("body_accesory_10", false);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> BODY_ACCESORY11 = registerCosmeticColoreableItem("body_accesory_11", false);

    /**
     * From here the colorable wear items pass renderAboveArmor true again.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> GLOVES = registerCosmeticColoreableItem("gloves", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> WRISTBANDS = registerCosmeticColoreableItem("wristbands", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> LONG_WRISTBANDS = registerCosmeticColoreableItem("long_wristbands", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> HEAD_BAND = registerCosmeticColoreableItem("head_band", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> LONG_HEAD_BAND = registerCosmeticColoreableItem("long_head_band", true);

    /**
     * This group mixes the overloads: goku_jacket, vegeta_jacket and saiyaman_helmet are not
     * colorable, while jacket and lab_coat are and so also appear in COLORABLE_ACCESORIES.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> GOKU_JACKET = registerCosmeticItem("goku_jacket", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> VEGETA_JACKET = registerCosmeticItem("vegeta_jacket", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> JACKET = registerCosmeticColoreableItem("jacket", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> LAB_COAT = registerCosmeticColoreableItem("lab_coat", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> SAIYANMAN_HELMET = registerCosmeticItem("saiyaman_helmet", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> OBITO_MASK = registerCosmeticItem("obito_mask", true);

    /**
     * The five headbands differ only by id and are all non-colorable with renderAboveArmor true.
     */
    public static DeferredHolder<Item, ItemAccesoryCosmetic> KONOHA_HEADBAND = registerCosmeticItem("konoha_headband", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> SUNA_HEADBAND = registerCosmeticItem("suna_headband", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> KIRI_HEADBAND = registerCosmeticItem("kiri_headband", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> KUMO_HEADBAND = registerCosmeticItem("kumo_headband", true);
    public static DeferredHolder<Item, ItemAccesoryCosmetic> IWA_HEADBAND = registerCosmeticItem("iwa_headband", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> MAJIN_MARK = registerCosmeticItem("majin_mark", true);

    public static DeferredHolder<Item, ItemAccesoryCosmetic> SAMEHADA = registerCosmeticItem("samehada", true);

    //------------------CAPE
    public static DeferredHolder<Item, ItemAccesoryCosmetic> CAPE = registerCosmeticCape("cape");

    /**
     * Registers only a chestplate, with the same id scheme as registerCosmetic, and records it in
     * COSMETIC_MODEL_ANIME like a piece of a full set. It must not be given a name that
     * registerCosmeticArmor also uses, since the chestplate id would repeat.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic> registerCosmeticChestplate(String name){
        return registerCosmetic(name, ArmorItem.Type.CHESTPLATE);
    }

    /**
     * Three ids come from one name: for "rick" they are "rick_" followed by each type's
     * getName() value. Those values must differ per type, or the second call would register an
     * id that is already taken in the same DeferredRegister.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] registerCosmeticArmor(String name){
        DeferredHolder<Item, ItemArmorCosmetic> chestplate = registerCosmetic(name, ArmorItem.Type.CHESTPLATE);
        DeferredHolder<Item, ItemArmorCosmetic> leggings = registerCosmetic(name, ArmorItem.Type.LEGGINGS);
        DeferredHolder<Item, ItemArmorCosmetic> boots = registerCosmetic(name, ArmorItem.Type.BOOTS);
        // Java cannot create an array of a parameterized type, so a raw DeferredHolder array is
        // built and assigned unchecked. Callers can rely on the fixed order chestplate, leggings,
        // boots, and no helmet piece is registered.
        return new DeferredHolder[]{chestplate,leggings,boots};
    }

    /**
     * Produces the same three ids as registerCosmeticArmor would for the same name; the only
     * difference is that the private overload records them in COSMETIC_MODEL_POLICE. Using one
     * name on both paths would register the same ids twice.
     */
    public static DeferredHolder<Item, ItemArmorCosmetic>[] registerCosmeticPolice(String name){
        DeferredHolder<Item, ItemArmorCosmetic> chestplate = registerCosmeticPolice(name, ArmorItem.Type.CHESTPLATE);
        DeferredHolder<Item, ItemArmorCosmetic> leggings = registerCosmeticPolice(name, ArmorItem.Type.LEGGINGS);
        DeferredHolder<Item, ItemArmorCosmetic> boots = registerCosmeticPolice(name, ArmorItem.Type.BOOTS);
        return new DeferredHolder[]{chestplate,leggings,boots};
    }

    private static DeferredHolder<Item, ItemArmorCosmetic> registerCosmetic(String name, ArmorItem.Type type){
        // Only the holder is created now. The lambda captures name and type and runs when the item
        // registry fires, which is when the ItemArmorCosmetic is actually built. The model name
        // passed to it is the bare name, shared by all three pieces of a set.
        DeferredHolder<Item, ItemArmorCosmetic> armor = ARMORS_COSMETIC.<ItemArmorCosmetic>register(name+"_"+type.getName(), () -> new ItemArmorCosmetic(name, ArmorTier.COSMETIC, type));
        // Added at the moment of the call, so list position follows field declaration order, and
        // for each set the pieces come in the order chestplate, leggings, boots.
        COSMETIC_MODEL_ANIME.add(armor);
        return armor;
    }

    private static DeferredHolder<Item, ItemArmorCosmetic> registerCosmeticPolice(String name, ArmorItem.Type type){
        // Construction is identical to registerCosmetic: neither the item class nor the tier marks
        // a piece as police, only the list it is added to does.
        DeferredHolder<Item, ItemArmorCosmetic> armor = ARMORS_COSMETIC.<ItemArmorCosmetic>register(name+"_"+type.getName(), () -> new ItemArmorCosmetic(name, ArmorTier.COSMETIC, type));
        COSMETIC_MODEL_POLICE.add(armor);
        return armor;
    }

    /**
     * Both flags default to false: the item is not colorable and renderAboveArmor is false.
     */
    private static DeferredHolder<Item, ItemAccesoryCosmetic> registerCosmeticItem(String name){
        return registerCosmeticItem(name, false, false);
    }

    /**
     * Colorable, with renderAboveArmor defaulting to false, so the item also enters
     * COLORABLE_ACCESORIES.
     */
    private static DeferredHolder<Item, ItemAccesoryCosmetic> registerCosmeticColoreableItem(String name){
        return registerCosmeticItem(name, true, false);
    }

    /**
     * Fixes colorable to false and passes renderAboveArmor through unchanged.
     */
    private static DeferredHolder<Item, ItemAccesoryCosmetic> registerCosmeticItem(String name, boolean renderAboveArmor){
        return registerCosmeticItem(name, false, renderAboveArmor);
    }

    /**
     * Fixes colorable to true and passes renderAboveArmor through, for example ("long_hat", true)
     * becomes ("long_hat", true, true).
     */
    private static DeferredHolder<Item, ItemAccesoryCosmetic> registerCosmeticColoreableItem(String name, boolean renderAboveArmor){
        return registerCosmeticItem(name, true, renderAboveArmor);
    }

    private static DeferredHolder<Item, ItemAccesoryCosmetic> registerCosmeticItem(String name, boolean colorable, boolean renderAboveArmor){
        // The id is the bare name with no type suffix, so an accessory name must not repeat, nor
        // equal an armor id of the form name_ plus a type name, because both registers share the
        // item registry and namespace. The lambda captures both flags for the deferred constructor
        // call.
        DeferredHolder<Item, ItemAccesoryCosmetic> item = ITEMS_COSMETIC.<ItemAccesoryCosmetic>register(name, () -> new ItemAccesoryCosmetic(name, ArmorTier.COSMETIC, colorable, renderAboveArmor));
        COSMETIC_MODEL_ACCESORIES.add(item);
        // Only colorable items go into COLORABLE_ACCESORIES, which is the list
        // getColorableAccessoryStacks reads.
        if(colorable){
            COLORABLE_ACCESORIES.add(item);
        }
        return item;
    }

    /**
     * Capes are colorable and drawn by the cape layer, so they go in COSMETIC_CAPE_MODEL_ACCESORIES
     * and COLORABLE_ACCESORIES.
     */
    private static DeferredHolder<Item, ItemAccesoryCosmetic> registerCosmeticCape(String name){
        // Uses the three-argument ItemAccesoryCosmetic constructor, unlike the four-argument one
        // in registerCosmeticItem, so no renderAboveArmor value is passed from here. Because it
        // bypasses registerCosmeticItem, the cape is absent from COSMETIC_MODEL_ACCESORIES.
        DeferredHolder<Item, ItemAccesoryCosmetic> cape = ITEMS_COSMETIC.<ItemAccesoryCosmetic>register(name, () -> new ItemAccesoryCosmetic(name, ArmorTier.COSMETIC, true));
        COSMETIC_CAPE_MODEL_ACCESORIES.add(cape);
        COLORABLE_ACCESORIES.add(cape);
        return cape;
    }

    /**
     * Calling this static method first initializes ModItems, which runs every field initializer
     * and queues all entries. Only then are both registers attached, so they hold the full set
     * when the item registry event fires. Call it once, on the mod event bus during mod
     * construction: a DeferredRegister accepts no new entries after that event and cannot be
     * attached to a second bus.
     */
    public static void register(IEventBus bus){
        ARMORS_COSMETIC.register(bus);
        // Both registers must be attached. If ITEMS_COSMETIC were left out, every accessory and
        // cape holder would stay unbound, and get on them, including inside
        // getColorableAccessoryStacks, would fail.
        ITEMS_COSMETIC.register(bus);
    }
}
