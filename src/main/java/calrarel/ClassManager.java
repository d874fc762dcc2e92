package calrarel;

import unnamed.Browser;
import unnamed.Code;
import unnamed.HandlerUI;
import unnamed.TBHandlerTmplt;
import unnamed.THJava;
import unnamed.TextBoxHandler;
import unnamed.WebClient;
import unnamed.a;
import unnamed.aa;
import unnamed.ab;
import unnamed.ac;
import unnamed.ad;
import unnamed.af;
import unnamed.ag;
import unnamed.ah;
import unnamed.ai;
import unnamed.aj;
import unnamed.ak;
import unnamed.al;
import unnamed.am;
import unnamed.an;
import unnamed.ao;
import unnamed.ap;
import unnamed.aq;
import unnamed.ar;
import unnamed.au;
import unnamed.av;
import unnamed.aw;
import unnamed.ax;
import unnamed.b;
import unnamed.bb;
import unnamed.bc;
import unnamed.bd;
import unnamed.bf;
import unnamed.bg;
import unnamed.bi;
import unnamed.bj;
import unnamed.bl;
import unnamed.bm;
import unnamed.bq;
import unnamed.br;
import unnamed.bu;
import unnamed.bw;
import unnamed.by;
import unnamed.ca;
import unnamed.cc;
import unnamed.cd;
import unnamed.ce;
import unnamed.cj;
import unnamed.cm;
import unnamed.cq;
import unnamed.cy;
import unnamed.de;
import unnamed.df;
import unnamed.di;
import unnamed.dm;
import unnamed.do_;
import unnamed.dp;
import unnamed.dq;
import unnamed.dr;
import unnamed.ds;
import unnamed.dt;
import unnamed.du;
import unnamed.dv;
import unnamed.dw;
import unnamed.dx;
import unnamed.e;
import unnamed.ea;
import unnamed.eb;
import unnamed.ec;
import unnamed.ed;
import unnamed.ee;
import unnamed.ef;
import unnamed.eg;
import unnamed.eh;
import unnamed.ei;
import unnamed.ej;
import unnamed.el;
import unnamed.em;
import unnamed.en;
import unnamed.ep;
import unnamed.eq;
import unnamed.er;
import unnamed.es;
import unnamed.et;
import unnamed.eu;
import unnamed.eu$1;
import unnamed.f;
import unnamed.g;
import unnamed.h;
import unnamed.i;
import unnamed.j;
import unnamed.l;
import unnamed.m;
import unnamed.n;
import unnamed.o;
import unnamed.pinger;
import unnamed.q;
import unnamed.r;
import unnamed.s;
import unnamed.t;
import unnamed.u;
import unnamed.v;
import unnamed.z;

/**
 * Holds only static dispatch methods and is declared abstract, so it is never instantiated. Each
 * of the two methods maps a class name string to one static call on the matching class. The two
 * name lists are kept identical and in the same order: a class added to one method and not the
 * other can be re-initialised but never cleaned, or the reverse.
 */
public abstract class ClassManager {

	/**
	 * Calls staticClinitSuperClone on the class whose name matches, and at most one call is made
	 * per invocation. Matching uses String.equals, so it is exact and case-sensitive: "handlerui"
	 * or " a" matches nothing. A name not in the list is silently ignored, with no exception and
	 * no return value to tell the caller. A null name throws NullPointerException on the first
	 * comparison, before any class is touched.
	 */
	public static void reinitClass(String name) {

		// Every listed name is distinct, so the order of the checks does not change which class is
		// called; it affects only how many comparisons run. The last name checked, "pinger", takes
		// about a hundred equals calls. Two mappings differ from their string: "do" goes to do_,
		// because do is a reserved word in Java and cannot be a class identifier, and "ek" goes to
		// eu$1 rather than to a class named ek. A caller passing "do_" or "eu$1" matches nothing
		// and gets no call.
		if (name.equals("a"))
			a.staticClinitSuperClone();
		else
		if (name.equals("aa"))
			aa.staticClinitSuperClone();
		else
		if (name.equals("ab"))
			ab.staticClinitSuperClone();
		else
		if (name.equals("ac"))
			ac.staticClinitSuperClone();
		else
			if (name.equals("ad"))
					ad.staticClinitSuperClone();
		else
		if (name.equals("af"))
					af.staticClinitSuperClone();
		else
			if (name.equals("ag"))
					ag.staticClinitSuperClone();
		else
			if (name.equals("ah"))
					ah.staticClinitSuperClone();
		else
			if (name.equals("ai"))
					ai.staticClinitSuperClone();
		else
			if (name.equals("aj"))
					aj.staticClinitSuperClone();
		else
		if (name.equals("ak"))
			ak.staticClinitSuperClone();
		else
			if (name.equals("al"))
					al.staticClinitSuperClone();
		else
			if (name.equals("am"))
					am.staticClinitSuperClone();
		else
		if (name.equals("an"))
			an.staticClinitSuperClone();
		else
			if (name.equals("ao"))
					ao.staticClinitSuperClone();
		else
			if (name.equals("ap"))
					ap.staticClinitSuperClone();
		else
			if (name.equals("aq"))
					aq.staticClinitSuperClone();
		else
		if (name.equals("ar"))
			ar.staticClinitSuperClone();
		else if (name.equals("au"))
			au.staticClinitSuperClone();
		else
		if (name.equals("av"))
			av.staticClinitSuperClone();
		else
		if (name.equals("aw"))
			aw.staticClinitSuperClone();
		else
		if (name.equals("ax"))
			ax.staticClinitSuperClone();
		else
		if (name.equals("b"))
			b.staticClinitSuperClone();
		else
		if (name.equals("e"))
			e.staticClinitSuperClone();
		else
		if (name.equals("f"))
			f.staticClinitSuperClone();
		else
		if (name.equals("g"))
			g.staticClinitSuperClone();
		else
		if (name.equals("h"))
			h.staticClinitSuperClone();
		else
		if (name.equals("HandlerUI"))
			HandlerUI.staticClinitSuperClone();
		else
		if (name.equals("i"))
			i.staticClinitSuperClone();
		else
		if (name.equals("j"))
			j.staticClinitSuperClone();
		else
		if (name.equals("l"))
			l.staticClinitSuperClone();
		else
		if (name.equals("m"))
			m.staticClinitSuperClone();
		else
		if (name.equals("n"))
			n.staticClinitSuperClone();
		else
		if (name.equals("o"))
			o.staticClinitSuperClone();
		else
		if (name.equals("q"))
			q.staticClinitSuperClone();
		else
		if (name.equals("r"))
			r.staticClinitSuperClone();
		else
		if (name.equals("s"))
			s.staticClinitSuperClone();
		else
		if (name.equals("t"))
			t.staticClinitSuperClone();
		else
		if (name.equals("u"))
			u.staticClinitSuperClone();
		else
		if (name.equals("v"))
			v.staticClinitSuperClone();
		else
		if (name.equals("WebClient"))
			WebClient.staticClinitSuperClone();
		else
		if (name.equals("z"))
			z.staticClinitSuperClone();
		else
		if (name.equals("bl"))
			bl.staticClinitSuperClone();
		else
		if (name.equals("bm"))
			bm.staticClinitSuperClone();
		else
		if (name.equals("bq"))
			bq.staticClinitSuperClone();
		else
		if (name.equals("br"))
			br.staticClinitSuperClone();
		else
		if (name.equals("bu"))
			bu.staticClinitSuperClone();
		else
		if (name.equals("bw"))
			bw.staticClinitSuperClone();
		else
		if (name.equals("by"))
			by.staticClinitSuperClone();
		else
		if (name.equals("ca"))
			ca.staticClinitSuperClone();
		else
			if (name.equals("cc"))
					cc.staticClinitSuperClone();
		else
			if (name.equals("cd"))
					cd.staticClinitSuperClone();		
			else
				if (name.equals("ce"))
						ce.staticClinitSuperClone();
		else
			if (name.equals("cj"))
						cj.staticClinitSuperClone();
		else
		if (name.equals("bb"))
			bb.staticClinitSuperClone();
		else
		if (name.equals("bc"))
			bc.staticClinitSuperClone();
		else
		if (name.equals("bd"))
			bd.staticClinitSuperClone();
		else
		if (name.equals("bf"))
			bf.staticClinitSuperClone();
		else
		if (name.equals("bg"))
			bg.staticClinitSuperClone();
		else
		if (name.equals("bi"))
			bi.staticClinitSuperClone();
		else
		if (name.equals("bj"))
			bj.staticClinitSuperClone();
		else
		if (name.equals("cm"))
			cm.staticClinitSuperClone();
		else
		if (name.equals("cq"))
			cq.staticClinitSuperClone();
		else
		if (name.equals("cy"))
			cy.staticClinitSuperClone();
		else
		if (name.equals("TBHandlerTmplt"))
			TBHandlerTmplt.staticClinitSuperClone();
		else
		if (name.equals("TextBoxHandler"))
			TextBoxHandler.staticClinitSuperClone();
		else
		if (name.equals("THJava"))
			THJava.staticClinitSuperClone();
		else
		if (name.equals("de"))
			de.staticClinitSuperClone();
		else
		if (name.equals("df"))
			df.staticClinitSuperClone();
		else
		if (name.equals("di"))
			di.staticClinitSuperClone();
		else
		if (name.equals("Browser"))
			Browser.staticClinitSuperClone();
		else
		if (name.equals("Code"))
			Code.staticClinitSuperClone();
		else
		if (name.equals("dm"))
			dm.staticClinitSuperClone();
		else
		if (name.equals("do"))
			do_.staticClinitSuperClone();
		else
		if (name.equals("dp"))
			dp.staticClinitSuperClone();
		else
		if (name.equals("dq"))
			dq.staticClinitSuperClone();
		else
		if (name.equals("dr"))
			dr.staticClinitSuperClone();
		else
		if (name.equals("ds"))
			ds.staticClinitSuperClone();
		else
		if (name.equals("dt"))
			dt.staticClinitSuperClone();
		else
		if (name.equals("du"))
			du.staticClinitSuperClone();
		else
		if (name.equals("dv"))
			dv.staticClinitSuperClone();
		else
		if (name.equals("dw"))
			dw.staticClinitSuperClone();
		else
		if (name.equals("dx"))
			dx.staticClinitSuperClone();
		else
		if (name.equals("ea"))
			ea.staticClinitSuperClone();
		else
		if (name.equals("eb"))
			eb.staticClinitSuperClone();
		else
		if (name.equals("ec"))
			ec.staticClinitSuperClone();
		else
		if (name.equals("ed"))
			ed.staticClinitSuperClone();
		else
		if (name.equals("ee"))
			ee.staticClinitSuperClone();
		else
		if (name.equals("ef"))
			ef.staticClinitSuperClone();
		else
		if (name.equals("eg"))
			eg.staticClinitSuperClone();
		else
		if (name.equals("eh"))
			eh.staticClinitSuperClone();
		else
		if (name.equals("ei"))
			ei.staticClinitSuperClone();
		else
		if (name.equals("ej"))
			ej.staticClinitSuperClone();
		else
		if (name.equals("ek"))
			eu$1.staticClinitSuperClone();
		else
		if (name.equals("el"))
			el.staticClinitSuperClone();
		else
		if (name.equals("em"))
			em.staticClinitSuperClone();
		else
		if (name.equals("en"))
			en.staticClinitSuperClone();
		else
		if (name.equals("ep"))
			ep.staticClinitSuperClone();
		else
		if (name.equals("eq"))
			eq.staticClinitSuperClone();
		else
		if (name.equals("er"))
			er.staticClinitSuperClone();
		else
		if (name.equals("es"))
			es.staticClinitSuperClone();
		else
		if (name.equals("et"))
			et.staticClinitSuperClone();
		else
		if (name.equals("eu"))
			eu.staticClinitSuperClone();
		else
	    if(name.equals("pinger"))
	        pinger.staticClinitSuperClone();
	}

	/**
	 * Calls staticSuperCleaningRoutine on the class whose name matches, using the same
	 * name-to-class table as reinitClass, including "do" to do_ and "ek" to eu$1. The same rules
	 * apply: an exact, case-sensitive match, at most one call, unknown names ignored without
	 * notice, and NullPointerException for a null name. No check here ties cleaning to an earlier
	 * reinitClass call or stops the same name from being cleaned twice; any rule about repeat
	 * calls rests with each class's own routine.
	 */
	public static void cleanClass(String name) {
		
		
		// The first branch has to stay an if and every later one an else-if. Turning the chain
		// into separate ifs would still make one call per name, since the names are distinct, but
		// it would run every comparison on each call.
		if (name.equals("a"))
			a.staticSuperCleaningRoutine();
		else
		if (name.equals("aa"))
			aa.staticSuperCleaningRoutine();
		else
		if (name.equals("ab"))
			ab.staticSuperCleaningRoutine();
		else
		if (name.equals("ac"))
			ac.staticSuperCleaningRoutine();
		else
			if (name.equals("ad"))
					ad.staticSuperCleaningRoutine();
		else
		if (name.equals("af"))
					af.staticSuperCleaningRoutine();
		else
			if (name.equals("ag"))
					ag.staticSuperCleaningRoutine();
		else
			if (name.equals("ah"))
					ah.staticSuperCleaningRoutine();
		else
			if (name.equals("ai"))
					ai.staticSuperCleaningRoutine();
		else
			if (name.equals("aj"))
					aj.staticSuperCleaningRoutine();
		else
		if (name.equals("ak"))
			ak.staticSuperCleaningRoutine();
		else
			if (name.equals("al"))
					al.staticSuperCleaningRoutine();
		else
			if (name.equals("am"))
					am.staticSuperCleaningRoutine();
		else
		if (name.equals("an"))
			an.staticSuperCleaningRoutine();
		else
			if (name.equals("ao"))
					ao.staticSuperCleaningRoutine();
		else
			if (name.equals("ap"))
					ap.staticSuperCleaningRoutine();
		else
			if (name.equals("aq"))
					aq.staticSuperCleaningRoutine();
		else
		if (name.equals("ar"))
			ar.staticSuperCleaningRoutine();
		else if (name.equals("au"))
			au.staticSuperCleaningRoutine();
		else
		if (name.equals("av"))
			av.staticSuperCleaningRoutine();
		else
		if (name.equals("aw"))
			aw.staticSuperCleaningRoutine();
		else
		if (name.equals("ax"))
			ax.staticSuperCleaningRoutine();
		else
		if (name.equals("b"))
			b.staticSuperCleaningRoutine();
		else
		if (name.equals("e"))
			e.staticSuperCleaningRoutine();
		else
		if (name.equals("f"))
			f.staticSuperCleaningRoutine();
		else
		if (name.equals("g"))
			g.staticSuperCleaningRoutine();
		else
		if (name.equals("h"))
			h.staticSuperCleaningRoutine();
		else
		if (name.equals("HandlerUI"))
			HandlerUI.staticSuperCleaningRoutine();
		else
		if (name.equals("i"))
			i.staticSuperCleaningRoutine();
		else
		if (name.equals("j"))
			j.staticSuperCleaningRoutine();
		else
		if (name.equals("l"))
			l.staticSuperCleaningRoutine();
		else
		if (name.equals("m"))
			m.staticSuperCleaningRoutine();
		else
		if (name.equals("n"))
			n.staticSuperCleaningRoutine();
		else
		if (name.equals("o"))
			o.staticSuperCleaningRoutine();
		else
		if (name.equals("q"))
			q.staticSuperCleaningRoutine();
		else
		if (name.equals("r"))
			r.staticSuperCleaningRoutine();
		else
		if (name.equals("s"))
			s.staticSuperCleaningRoutine();
		else
		if (name.equals("t"))
			t.staticSuperCleaningRoutine();
		else
		if (name.equals("u"))
			u.staticSuperCleaningRoutine();
		else
		if (name.equals("v"))
			v.staticSuperCleaningRoutine();
		else
		if (name.equals("WebClient"))
			WebClient.staticSuperCleaningRoutine();
		else
		if (name.equals("z"))
			z.staticSuperCleaningRoutine();
		else
		if (name.equals("bl"))
			bl.staticSuperCleaningRoutine();
		else
		if (name.equals("bm"))
			bm.staticSuperCleaningRoutine();
		else
		if (name.equals("bq"))
			bq.staticSuperCleaningRoutine();
		else
		if (name.equals("br"))
			br.staticSuperCleaningRoutine();
		else
		if (name.equals("bu"))
			bu.staticSuperCleaningRoutine();
		else
		if (name.equals("bw"))
			bw.staticSuperCleaningRoutine();
		else
		if (name.equals("by"))
			by.staticSuperCleaningRoutine();
		else
		if (name.equals("ca"))
			ca.staticSuperCleaningRoutine();
		else
			if (name.equals("cc"))
					cc.staticSuperCleaningRoutine();
		else
			if (name.equals("cd"))
					cd.staticSuperCleaningRoutine();		
			else
				if (name.equals("ce"))
						ce.staticSuperCleaningRoutine();
			else
			   if (name.equals("cj"))
						   cj.staticSuperCleaningRoutine();
			else
		   if (name.equals("bb"))
				bb.staticSuperCleaningRoutine();			
		   else
		   if (name.equals("bc"))
				bc.staticSuperCleaningRoutine();
		   else
		   if (name.equals("bd"))
				bd.staticSuperCleaningRoutine();
		   else
		   if (name.equals("bf"))
				bf.staticSuperCleaningRoutine();
		   else
		   if (name.equals("bg"))
				bg.staticSuperCleaningRoutine();
		   else
		   if (name.equals("bi"))
				bi.staticSuperCleaningRoutine();
		   else
		   if (name.equals("bj"))
				bj.staticSuperCleaningRoutine();
		   else
		   if (name.equals("cm"))
				cm.staticSuperCleaningRoutine();
		   else
		   if (name.equals("cq"))
				cq.staticSuperCleaningRoutine();
		   else
		   if (name.equals("cy"))
				cy.staticSuperCleaningRoutine();
		   else
			if (name.equals("TBHandlerTmplt"))
				TBHandlerTmplt.staticSuperCleaningRoutine();
			else
			if (name.equals("TextBoxHandler"))
				TextBoxHandler.staticSuperCleaningRoutine();
			else
			if (name.equals("THJava"))
				THJava.staticSuperCleaningRoutine();
			else
			if (name.equals("de"))
				de.staticSuperCleaningRoutine();
			else
			if (name.equals("df"))
				df.staticSuperCleaningRoutine();
			else
			if (name.equals("di"))
				di.staticSuperCleaningRoutine();
			else
			if (name.equals("Browser"))
				Browser.staticSuperCleaningRoutine();
			else
			if (name.equals("Code"))
				Code.staticSuperCleaningRoutine();
			else
			if (name.equals("dm"))
				dm.staticSuperCleaningRoutine();
			else
			if (name.equals("do"))
				do_.staticSuperCleaningRoutine();
			else
			if (name.equals("dp"))
				dp.staticSuperCleaningRoutine();
			else
			if (name.equals("dq"))
				dq.staticSuperCleaningRoutine();
			else
			if (name.equals("dr"))
				dr.staticSuperCleaningRoutine();
			else
			if (name.equals("ds"))
				ds.staticSuperCleaningRoutine();
			else
			if (name.equals("dt"))
				dt.staticSuperCleaningRoutine();
			else
			if (name.equals("du"))
				du.staticSuperCleaningRoutine();
			else
			if (name.equals("dv"))
				dv.staticSuperCleaningRoutine();
			else
			if (name.equals("dw"))
				dw.staticSuperCleaningRoutine();
			else
			if (name.equals("dx"))
				dx.staticSuperCleaningRoutine();
			else
			if (name.equals("ea"))
				ea.staticSuperCleaningRoutine();
			else
			if (name.equals("eb"))
				eb.staticSuperCleaningRoutine();
			else
			if (name.equals("ec"))
				ec.staticSuperCleaningRoutine();
			else
			if (name.equals("ed"))
				ed.staticSuperCleaningRoutine();
			else
			if (name.equals("ee"))
				ee.staticSuperCleaningRoutine();
			else
			if (name.equals("ef"))
				ef.staticSuperCleaningRoutine();
			else
			if (name.equals("eg"))
				eg.staticSuperCleaningRoutine();
			else
			if (name.equals("eh"))
				eh.staticSuperCleaningRoutine();
			else
			if (name.equals("ei"))
				ei.staticSuperCleaningRoutine();
			else
			if (name.equals("ej"))
				ej.staticSuperCleaningRoutine();
			else
			if (name.equals("ek"))
				eu$1.staticSuperCleaningRoutine();
			else
			if (name.equals("el"))
				el.staticSuperCleaningRoutine();
			else
			if (name.equals("em"))
				em.staticSuperCleaningRoutine();
			else
			if (name.equals("en"))
				en.staticSuperCleaningRoutine();
			else
			if (name.equals("ep"))
				ep.staticSuperCleaningRoutine();
			else
			if (name.equals("eq"))
				eq.staticSuperCleaningRoutine();
			else
			if (name.equals("er"))
				er.staticSuperCleaningRoutine();
			else
			if (name.equals("es"))
				es.staticSuperCleaningRoutine();
			else
			if (name.equals("et"))
				et.staticSuperCleaningRoutine();
			else
			if (name.equals("eu"))
				eu.staticSuperCleaningRoutine();	
			else
		    if(name.equals("pinger"))
		        pinger.staticSuperCleaningRoutine();

	}

}
