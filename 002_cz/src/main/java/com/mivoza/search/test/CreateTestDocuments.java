/*
 * Builds the fixed sample documents that the indexing tests feed into the search code. Each
 * getDocN method creates a new SimpleDocument on every call, sets its category, id, customer id
 * and a long Czech news text, and returns it. Callers can therefore index the same document many
 * times and get a separate object each time. All four documents use category 4 and carry ids 1 to
 * 4. The customer id is 1 for every document except the third, which uses 2, so the set holds two
 * distinct customer values.
 */
package com.mivoza.search.test;

import com.mivoza.search.core.SimpleDocument;

/**
 * Holds only static factories and keeps no state, so the methods may be called in any order and
 * any number of times.
 */
public class CreateTestDocuments {

	/**
	 * Returns document id 1 for customer 1 in category 4. Its text begins with a date-and-time
	 * prefix that runs into the first word with no space, and it holds an embedded newline after
	 * the first paragraph, so the analyzer has to split tokens in both places.
	 */
	public static SimpleDocument getDoc1() {
		// The instance is new on every call, so changes a caller makes to one returned document
		// never show up in a document from a later call.
		SimpleDocument ven = new SimpleDocument();
		ven.setCategory(4);
		ven.setId(1);
		// The customer id is given as a boxed Integer built with the Integer constructor, so each
		// call allocates its own wrapper object holding 1.
		ven.setIdCustomer(new Integer(1));
		// The text is a concatenation of string literals only, so the compiler folds it into one
		// constant string. The pieces are split mid-sentence just to keep source lines short, and
		// the spaces at the start or end of the pieces belong to the text.
		ven.setText(
			"23. září 2005  9:41Státní zemědělská a potravinářská "
				+ "inspekce uložila mnohasettisícové pokuty řetězci "
				+ "Julius Meinl. V několika provozovnách se prodávaly"
				+ " prošlé potraviny. Vedoucí nutili prodavačky"
				+ " omývat zkažené sýry a uzeniny a balit je jako "
				+ "čerstvé. \n"
				+ "'Pokuty jsme uložili za bezprecedentní nakládání s "
				+ "potravinami' potvrdila iDNES mluvčí inspekce "
				+ "Daniela Kolejková. Podivné praktiky odhalili inspektoři"
				+ " SZPI při kontrole provozovny na Lannově třídě v "
				+ "Českých Budějovicích. Vedoucí nutil prodavačky vybírat "
				+ "z boxu, do kterého se vyhazují prošlé a závadné potraviny"
				+ " určené k likvidaci, plesnivé a jinak závadné sýry "
				+ "a uzeniny. Ty musely prodavačky ´upravovat´ a vracet "
				+ "zpět do prodeje, popsala mluvčí. Prodavačky z úseku "
				+ "lahůdek omývaly sýry a salámy ve slané nebo octové vodě, "
				+ "a pak je potíraly olejem, aby vypadaly čerstvě. Zaplísněné"
				+ " potraviny musely na příkaz vedoucího vykrajovat a "
				+ "znovu prodávat. Salámy se balily v 'kafilérce' Inspektoři"
				+ " tak například v prodeji našli salám, který prošel už "
				+ "v květnu. 'Začátkem září se tu omývaly potraviny prošlé"
				+ " i několik měsíců, doplnila Kolejková. Tato praxe se "
				+ "však podle ní netýkala jen obchodu na Lannově třídě. "
				+ "Tam se denně svážely prošlé potraviny i z jiných provozoven"
				+ " řetězce. Pracovně se chladírně, kde se omyté uzeniny a "
				+ "sýry ukládaly, říkalo ´kafilérka´, uvedla mluvčí. S "
				+ "provozovnou bude zahájeno správní řízení a bude uložena "
				+ "velmi vysoká pokuta. Inspekce navíc podala na Policii "
				+ "ČR a Státní zastupitelství v Českých Budějovicích oznámení"
				+ " o podezření z trestného činu prodej potravin ohrožujících"
				+ " zdraví spotřebitele a vydírání, dodala Daniela Kolejková."
				+ " O praktikách společnosti chce SZPI informovat rovněž "
				+ "kontrolní úřady ostatních zemí EU. V České republice "
				+ "totiž Julius Meinl své podnikání končí. - více zde Na "
				+ "kontroly inspektorů doplatil ve středu i řetězec Hypernova."
				+ " Kvůli důkazům o zamoření myšmi zakázala SZPI s okamžitou "
				+ "platností prodej potravin v jindřichohradeckém hypermarketu");

		return ven;
	}
	
	/**
	 * Returns document id 2, which like documents 1 and 4 belongs to customer 1 in category 4. Its
	 * text is the longest of the four, and in one place a period is followed directly by the next
	 * word with no space, which tests how the analyzer splits tokens across punctuation.
	 */
	public static SimpleDocument getDoc2() {
		SimpleDocument ven = new SimpleDocument();
		ven.setCategory(4);
		ven.setId(2);
		ven.setIdCustomer(new Integer(1));
		ven.setText(
			"22. září 2005  14:38Ústecký soud vyměřil výjimečné tresty "
				+ "za vraždu sedmnáctileté studentky Lenky Horové."
				+ " Tři její vrstevníky poslal na 20 a 18 let za mříže. "
				+ "Kamarádku v lednu ubodali a podřezali před domem jejích"
				+ " rodičů v severočeské Bílině.Devatenáctiletý Tomáš Dvořák"
				+ " a Martin Kolář, který obstaral vražedné nástroje, "
				+ "odešli od soudu s dvacetiletými tresty. Jejich kumpán "
				+ "Ondřej Vlček má podle verdiktu strávit za mřížemi o dva roky"
				+ " méně. Všichni obžalovaní tvrdili, že do poslední chvíle "
				+ "považovali celou věc za pouhou hru a nepředpokládali, že "
				+ "k vraždě skutečně dojde. Od okamžiku, kdy celou věc začali"
				+ " plánovat, kdy hledali vhodný smrtící nástroj a kdy se "
				+ "vypravili k místu činu, už ale nelze o nějaké hře "
				+ "hovořit, uvedla předsedkyně senátu Jarmila Kurešová. "
				+ "Soud se pro výjimečné tresty rozhodl kvůli brutalitě a "
				+ "chladnokrevnosti, se kterou mladíci čin spáchali. Za "
				+ "nejotřesnější soud považuje motiv vraždy. Jejich jediným"
				+ " motivem byla zábava, potěšení ze hry. Chtěli zjistit,"
				+ " jaké to je, když před jejich očima umírá člověk, dodala"
				+ " Kurešová. Dvořák, který trpí podle psychologů a "
				+ "sexuologů těžkou a nebezpečnou sexuální deviací, se navíc"
				+ " podle soudu musí léčit. Má sklony k sadismu a "
				+ "nekrosadismu. Právě nekrosadismus je nejnebezpečnější "
				+ "forma deviace, protože jejímu nositeli působí vzrušení "
				+ "úplné znehybnění oběti, tedy obvykle její usmrcení, "
				+ "uvedl u soudu sexuolog Karel Sýkora. Znalci proto navrhli"
				+ " jeho kastraci. - více zde Vrazi si svůj čin naplánovali."
				+ " Mladíci se k činu přiznali a u soudu popsali, jak studentku"
				+ " zabili. Na maturitním plese bílinského gymnázia "
				+ "se domluvili, že někoho zabijí, aby si vyzkoušeli, "
				+ "jaký je to pocit. Dvořák navrhl svou bývalou přítelkyni "
				+ "Lenku. Vrazi postupovali podle předem dohodnutého scénáře."
				+ " Dvořák Lence před vrátky jejího domu zakryl ústa, "
				+ "aby nemohla křičet, a strhl jí na zem. Kolář ji nejméně"
				+ " osmkrát udeřil do hlavy. Všichni ji pak odtáhli za "
				+ "nedaleké garáže. Tam Dvořák dívku jedenáctkrát bodl "
				+ "do hrudi a prořízl jí hrdlo. Vlček, který o sobě tvrdil,"
				+ " že se vyzná v medicíně, ve skupině působil jako poradce."
				+ " Když odtáhli bezvládné tělo oběti za garáže, zeptal se "
				+ "ho například Kolář, jestli jí dorazí tím, když jí dupne"
				+ " na hrudník. Vlček odpověděl, že ano. Aby své odpovědi"
				+ " dodal váhu, použil v ní i několik odborných latinských"
				+ " termínů. Také Lence zjišťoval tep, aby bezpečně "
				+ "zjistil, jestli už je mrtvá. Vraždu pak šli všichni tři "
				+ "zapít na diskotéku Kornout. K místu činu se asi za dvě "
				+ "hodiny vrátili. K tělu už šel ale jen Dvořák, který"
				+ " mrtvé Lence svlékl kalhotky. - více zde Rodiče oběti "
				+ "byli s rozsudkem spokojeni. Obávala jsem se, že dostanou"
				+ " jen malé tresty. Toto rozhodnutí beru, řekla matka "
				+ "zavražděné studentky. Rozsudek zatím není pravomocný. "
				+ "Mladíci se na místě proti verdiktu odvolali. Státní "
				+ "zástupkyně si nechala lhůtu na rozmyšlenou.");
		return ven;
	}

	/**
	 * Returns document id 3, the only document with customer id 2. In every pass that indexes all
	 * four documents, one entry belongs to customer 2 and three belong to customer 1.
	 */
	public static SimpleDocument getDoc3() {
		SimpleDocument ven = new SimpleDocument();
		ven.setCategory(4);
		ven.setId(3);
		ven.setIdCustomer(new Integer(2));
		// This text contains plain numbers, such as distances, speeds and a temperature, and a
		// clock time written with a colon, so indexing it produces numeric tokens alongside words.
		ven.setText(
			"23. září 2005  8:48 Hurikán Rita už sahá po americké "
				+ "pevnině. Bouře sice oslabila na čtvrtý stupeň "
				+ "nebezpečnosti, děs z ní ale neochabuje. V částech "
				+ "Lousiany už vytrvale prší. Evakuace asi milionu lidí"
				+ " z texaského pobřeží se změnila v horor. Kolony na "
				+ "silnicích se téměř nehýbou, lidi mučí vedro.V 08:00 "
				+ "SELČ se střed bouře nacházel asi 525 kilometrů jihovýchodně "
				+ "od texaského Galvestonu. Živel se pohybuje severozápadním"
				+ " směrem rychlostí 17 kilometrů za hodinu. Doprovází ho "
				+ "vichr o rychlosti až 220 kilometrů v hodině. Na pevninu"
				+ " by měl udeřit v sobotu. Ve čtvrtek zabočil hurikán v "
				+ "ostřejším úhlu, než meteorologové předpokládali. Tím se "
				+ "dostal na trasu, která by mohla ušetřit Houston a blízký "
				+ "Galveston přímého zásahu. Zvýšilo se ale riziko, že by "
				+ "bouře mohla udeřit blíž těžce zkoušenému New Orleansu."
				+ " Tam už začalo vytrvale pršet. Inženýři se chvatně snaží"
				+ " vyztužit hráze. Předpověď varuje, že by v nadcházejících"
				+ " dnech mohlo v oblasti spadnout až kolem 12 centimetrů"
				+ " vody, což je nebezpečně blízko hodnotě, která by mohla"
				+ " město znovu zaplavit. V pohotovosti jsou zdravotní týmy"
				+ " i příslušníci národní gardy. Vrtulníky jsou připravené,"
				+ " stejně jako záchranné lodě a čluny. Guvernérka Lousiany"
				+ " Kathleen Blancová požádala vládu o dalších 15 tisíc "
				+ "vojáků. Evakuace skončila v zácpě na dálnici V katastrofu"
				+ " se změnila hromadná evakuace asi milionu obyvatel "
				+ "ohroženého pobřeží. Nekonečné zácpy, horko a pomalu "
				+ "se vlekoucí auta - tak vypadají silnice vedoucí do vnitrozemí."
				+ " V horku přesahujícím 36 stupňů Celsia lidem povolují "
				+ "nervy, zvláště pak u těch několika málo čerpacích stanic,"
				+ " které ještě mají pohonné hmoty. Auta před nimi stojí "
				+ "dlouhé fronty a cesta, která normálně trvá patnáct minut"
				+ ", se táhne hodiny. Je to absolutní noční můra, řekl agentuře"
				+ " Reuters Tom Baxter po tom, co se se svou rodinou několik"
				+ " hodin pokoušel dostat dál od pobřeží. Mám strach z hurikánu"
				+ ", ale co z toho je horší zlo? Zůstat tady a čelit větru a "
				+ "dešti, anebo se vydat na cestu, když na dálnici je to "
				+ "naprostá katastrofa? dodal.");
		return ven;
	}

	/**
	 * Returns document id 4 for customer 1 in category 4. Its text is the shortest of the four. It
	 * contains an abbreviation in parentheses and two words run together after a sentence end, and
	 * it ends with a double period.
	 */
	public static SimpleDocument getDoc4() {
		SimpleDocument ven = new SimpleDocument();
		ven.setCategory(4);
		ven.setId(4);
		ven.setIdCustomer(new Integer(1));
		ven.setText(
			"21. září 2005  10:39 Rudá planeta možná není tak "
				+ "klidná, jak se dosud zdálo. Vědci z amerického "
				+ "Úřadu pro letectví a kosmonautiku (NASA) zjistili,"
				+ " že Mars je geologicky aktivní. Porovnali snímky "
				+ "ze sondy Mars Global Surveyor. Planeta se podle "
				+ "nich otepluje a je seizmicky aktivníAž dosud se "
				+ "vědci shodovali na tom, že planeta je geologicky "
				+ "mrtvá. Na nejnovějších snímcích se však objevily "
				+ "trhliny, které odborníci v předchozích letech "
				+ "nezaznamenali. Některé geologické útvary se "
				+ "během roku posunuly až o tři metry, vysvětlil "
				+ "šéf výzkumníků Michalel Meyer. Zdá se, že povrch"
				+ " Marsu je ´živější´ než se zdálo. Jeho kolega "
				+ "Michael Malin okamžitě přispěchal s novým termínem "
				+ "- marsotřesení. Vědci rovněž zjistili, že se Mars"
				+ " otepluje podobně jako Země. Zatím však není jasné"
				+ ", proč je planeta teplejší. Je docela možné, že se i "
				+ "na Marsu střídají období tepla s dobami ledovými"
				+ ", přišel s domněnkou Malin. Sonda Mars Global Surveyor"
				+ " obíhá kolem planety od září 1997. Svoji misi by měla"
				+ " ukončit příští rok. Odborníci plánují, že ji v listopadu"
				+ " 2006 vystřídá sonda Mars Reconnaissance Orbiter, kterou"
				+ " NASA vypustila letos v srpnu..");
		return ven;
	}
	
	public static void getDocs() {		
	}
	
}
