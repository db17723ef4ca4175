/*
 * Edits the ascension web on the client: nodes sit on concentric rings around a centre, placed by
 * ring number and angle, and the finished list is sent to the server as NBT. Mouse and key
 * handlers change the shared `nodes` list and the `selected` id, and the paths that add, remove or
 * reshape entries end by rebuilding the inspector rows for the selected node. Each frame, render
 * recomputes the layout, draws the web (filling nodeBounds), the inspector (filling
 * inspectorBounds) and the footer (setting the button rects), and the click handlers hit-test
 * against the bounds from the last frame drawn. Undo brackets open in mouseClicked and keyPressed
 * and close in mouseReleased and keyPressed's finally. Text edits go through one shared TextInput
 * tied to editingRow and are applied by commitEdit, which most actions call first.
 */
package com.brarira.ascend.client.screen;

import com.mojang.blaze3d.platform.InputConstants;
import com.brarira.ascend.ascension.AscendNode;
import com.brarira.ascend.ascension.AscendTree;
import com.brarira.ascend.ascension.AscendTreeDefinitions;
import com.brarira.ascend.client.AscendLayout;
import com.brarira.ascend.client.AscendLayout.Rect;
import com.brarira.ascend.client.AscendSounds;
import com.brarira.ascend.client.Theme;
import com.brarira.ascend.client.render.Icons;
import com.brarira.ascend.client.render.PanelRenderer;
import com.brarira.ascend.client.render.UiScissor;
import com.brarira.ascend.client.render.WebLayout;
import com.brarira.ascend.client.widget.ConfirmDialog;
import com.brarira.ascend.client.widget.ControlsHint;
import com.brarira.ascend.client.widget.ScrollView;
import com.brarira.ascend.client.widget.TextInput;
import com.brarira.ascend.client.widget.UndoStack;
import com.brarira.ascend.network.AscendNetwork;
import com.brarira.ascend.network.C2SSaveAscendTreePacket;
import com.brarira.ascend.track.TrackNode.Grant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.NotNull;

/**
 * Editor for the ascension web, placing nodes on {@link WebLayout}'s concentric rings.
 */
public final class AscendTreeEditorScreen extends Screen {
    /**
     * Layout sizes in GUI pixels; INSPECTOR_W is the widest the side panel may get.
     */
    private static final int MARGIN = 8, BOTTOM_H = 30, VIEW_PAD = 6, INSPECTOR_W = 176;
    /**
     * Side of a node box at zoom 1; nodeSize scales it by zoom and never lets it drop below 12.
     */
    private static final int NODE = 26;
    /** Ring-to-ring distance at zoom 1. */
    private static final float RING = 86F;
    /**
     * Zoom limits and the change per scroll notch, so one notch up from 1.0 gives 1.1.
     */
    private static final float MIN_ZOOM = .35F, MAX_ZOOM = 1.6F, ZOOM_STEP = .1F;
    /**
     * Depth handed to WebLayout.contents for the cost number, separating it from the icon, which
     * is drawn at depth 0.
     */
    private static final int NODE_OVERLAY_Z = 160;
    /**
     * Pixels the pointer must travel on either axis before a press on a node turns into a move;
     * smaller jitter keeps it a plain selection.
     */
    private static final int DRAG_SLOP = 3;
    /**
     * Inspector metrics: a button row takes FIELD_H+ROW_GAP = 15 px, a text row also adds a label
     * line of glyph height plus 1 above its box.
     */
    private static final int FIELD_H = 12, ROW_GAP = 3, BUTTON_GAP = 5, BUTTON_PAD_X = 7, CONTROLS_HINT_LEFT_PAD = 7;
    /**
     * Kinds of inspector row; isButton sorts them into click actions and editable text boxes.
     */
    private enum Field {ID, COST, NAME, DESCRIPTION, ICON, RING, ANGLE, COMMAND,
        REQUIRE, REQUIRE_DELETE, REQUIRE_ADD,
        GRANT_ATTRIBUTE, GRANT_AMOUNT, GRANT_PERCENT, GRANT_DELETE, GRANT_ADD, NODE_DELETE}
    /**
     * index is the position in the node's requires or grants list for per-entry rows, and -1 for
     * rows about the node as a whole.
     */
    private record InspectorRow(Field field, String label, int index) {}

    /**
     * Working copy of the web; entries are replaced with new AscendNode instances rather than
     * changed in place, which lets undo snapshots share them.
     */
    private final List<AscendNode> nodes = new ArrayList<>();
    /**
     * Screen box per node id, rebuilt on every renderWeb in list order; where boxes overlap, a
     * click hits the earliest node in the list, the one drawn underneath.
     */
    private final Map<String, AscendLayout.Rect> nodeBounds = new LinkedHashMap<>();
    /**
     * panX/panY are the web centre's offset from the view centre in screen pixels at the current
     * zoom; centerX and centerY subtract them.
     */
    private float panX, panY, zoom=1F;
    private boolean panning;
    /**
     * selected is the node the inspector shows; dragging is the node pressed in the web, held
     * until the button is released.
     */
    private String selected, dragging;
    /**
     * Turns true once the pointer has passed DRAG_SLOP during the current press.
     */
    private boolean dragged;
    private double dragStartX, dragStartY;
    /**
     * Parallel to inspector: renderInspector adds one rect per row in the same order, so index i
     * of both lists refers to the same row.
     */
    private final List<InspectorRow> inspector = new ArrayList<>();
    private final List<AscendLayout.Rect> inspectorBounds = new ArrayList<>();
    private final ScrollView panelScroll = new ScrollView();
    private final TextInput input = new TextInput();
    /**
     * Index of the inspector row whose text box is open in input, or -1 when nothing is being
     * edited.
     */
    private int editingRow = -1;
    /**
     * The snapshot side copies the list into an unmodifiable one; the restore side replaces the
     * list's contents with it.
     */
    private final UndoStack<List<AscendNode>> undo = new UndoStack<>(
            () -> List.copyOf(nodes),
            snapshot -> {
                nodes.clear(); nodes.addAll(snapshot);
                // If the undone change removed the node the inspector was open on, the
                // inspector has to close rather than keep offering fields for a node
                // that no longer exists.
                if (node(selected) == null) { selected = null; inspector.clear(); }
                rebuildInspector();
            });
    /**
     * Footer button rects stay null until the first footer render, which is why every click test
     * checks them for null.
     */
    private Rect view = new Rect(0,0,0,0), panel = new Rect(0,0,0,0), saveRect, addRect, defaultsRect, backRect, undoRect;
    private ConfirmDialog dialog;
    private final ControlsHint controls = new ControlsHint("screen.ascend.editor.ascension.controls.move", "screen.ascend.editor.ascension.controls.connect", "screen.ascend.editor.ascension.controls.add", "screen.ascend.editor.ascension.controls.pan", "screen.ascend.editor.ascension.controls.zoom", "screen.ascend.editor.ascension.controls.recenter");
    private AscendTreeEditorScreen() { super(Component.translatable("screen.ascend.editor.ascension.title")); }
    public static void open() { Minecraft.getInstance().setScreen(new AscendTreeEditorScreen()); }
    /**
     * Loads the saved definitions only while the list is empty, so re-running init (for example
     * after a resize) keeps unsaved edits.
     */
    protected void init() { UiScissor.setTransform(1F, 0, 0); if (nodes.isEmpty()) nodes.addAll(AscendTreeDefinitions.get().nodes()); layout(); }

    private void layout() {
        // With height 240: top = 29, bottomY = 240-8-30 = 202, contentH = max(40, 202-4-29) = 169.
        int top=MARGIN+21, bottomY=height-MARGIN-BOTTOM_H, contentH=Math.max(40,bottomY-4-top), contentW=width-MARGIN*2;
        // Leaves at least 120 px for the web and caps the panel at 176: width 400 gives contentW
        // 384 and panelW 176, width 200 gives contentW 184 and panelW 64, and contentW of 120 or
        // less hides the panel.
        int panelW=Math.min(INSPECTOR_W, Math.max(0,contentW-120));
        panel=panelW<=0 ? new Rect(0,0,0,0) : new Rect(width-MARGIN-panelW,top,panelW,contentH);
        int viewW=contentW-(panelW<=0 ? 0 : panelW+4);
        // The web view is inset by VIEW_PAD on each side and kept at least 20 by 20.
        view=new Rect(MARGIN+VIEW_PAD,top+VIEW_PAD,Math.max(20,viewW-VIEW_PAD*2),Math.max(20,contentH-VIEW_PAD*2));
    }

    /**
     * Screen centre of the web: the view's centre shifted against the pan.
     */
    private int centerX(){ return view.x()+view.w()/2-Math.round(panX); }
    private int centerY(){ return view.y()+view.h()/2-Math.round(panY); }
    /** Ring and angle place every cell; on screen they are just a ring distance and an angle. */
    private int nodeX(AscendNode node){ double rad=Math.toRadians(node.angle()); return centerX()+Math.round((float)(Math.cos(rad)*node.ring()*RING*zoom)); }
    private int nodeY(AscendNode node){ double rad=Math.toRadians(node.angle()); return centerY()+Math.round((float)(Math.sin(rad)*node.ring()*RING*zoom)); }
    private int nodeSize(){ return Math.max(12,Math.round(NODE*zoom)); }
    /** Drop {@code node} where the cursor points: the nearest ring, the angle of the cursor around the centre. */
    private AscendNode positionAt(AscendNode node, double mouseX, double mouseY){
        double dx=mouseX-centerX(), dy=mouseY-centerY();
        double dist=Math.sqrt(dx*dx+dy*dy);
        int ring=(int)Math.round(dist/Math.max(1,RING*zoom));
        if (ring<=0) return node.withPosition(0,node.angle());
        float angle=(float)Math.toDegrees(Math.atan2(dy,dx)); if (angle<0) angle+=360F;
        return node.withPosition(ring,Math.round(angle*10F)/10F);
    }

    /**
     * Linear search by id; null for a null id or an id no node has.
     */
    private AscendNode node(String id){ if (id==null) return null; for (AscendNode n:nodes) if (n.id().equals(id)) return n; return null; }
    /**
     * Applies change to the selected node only, does nothing without a selection, and rebuilds the
     * inspector because row counts follow the node's requires and grants.
     */
    private void replaceNode(UnaryOperator<AscendNode> change){
        if (selected==null) return;
        for (int i=0;i<nodes.size();i++) if (nodes.get(i).id().equals(selected)){ nodes.set(i,change.apply(nodes.get(i))); break; }
        rebuildInspector();
    }
    /**
     * Refuses blank ids, unchanged ids and ids already taken, and rewrites every node's requires
     * so links to the old id follow the rename.
     */
    private void renameSelected(String raw){
        String next=raw.trim(); if (selected==null||next.isEmpty()||next.equals(selected)||node(next)!=null) return;
        String old=selected;
        for (int i=0;i<nodes.size();i++){ AscendNode n=nodes.get(i); List<String> reqs=new ArrayList<>(n.requires()); reqs.replaceAll(r->r.equals(old)?next:r);
            nodes.set(i,new AscendNode(n.id().equals(old)?next:n.id(),reqs,n.cost(),n.name(),n.description(),n.icon(),n.grants(),n.command(),n.ring(),n.angle())); }
        selected=next; rebuildInspector();
    }

    /**
     * First unused id of the form node_N counting from 1; after 9999 taken it falls back to the
     * nanosecond clock.
     */
    private String freeId(){ for (int i=1;i<10_000;i++){ String s="node_"+i; if (node(s)==null) return s; } return "node_"+System.nanoTime(); }
    /**
     * With a selection, the new node goes one ring further out and requires the selected node;
     * without one it starts at ring 0 with no requirements.
     */
    private void addNode(){
        AscendNode from=node(selected); int ring=from==null?0:from.ring()+1;
        // Continue in the selected node's own angular sector; from the centre, start at angle 0.
        float angle=from!=null&&from.ring()!=0?from.angle():0F;
        AscendNode fresh=free(freeId(),from==null?List.of():List.of(from.id()),ring,angle);
        nodes.add(fresh); selected=fresh.id(); panelScroll.reset(); rebuildInspector();
        reveal(fresh);
    }
    /** A free cell on the web, as chosen by {@link WebLayout}. */
    private AscendNode free(String id, List<String> requires, int ring, float angle){
        List<WebLayout.Spot> taken=new ArrayList<>();
        for (AscendNode n:nodes) taken.add(new WebLayout.Spot(n.ring(),n.angle()));
        WebLayout.Spot spot=WebLayout.free(ring,angle,taken);
        return new AscendNode(id,requires,1,"","",null,List.of(),"",spot.ring(),spot.angle());
    }
    /** Centre the view on {@code node} if it is off-screen, without altering zoom. */
    private void reveal(AscendNode node){
        int size=nodeSize(), x=nodeX(node), y=nodeY(node);
        boolean visible=x-size/2>=view.x()&&x+size/2<=view.right()&&y-size/2>=view.y()&&y+size/2<=view.bottom();
        if (visible) return;
        double rad=Math.toRadians(node.angle());
        panX=(float)(Math.cos(rad)*node.ring()*RING*zoom);
        panY=(float)(Math.sin(rad)*node.ring()*RING*zoom);
    }
    /** Remove the node, stitching requirements around it so the rest of the tree stays connected. */
    private void deleteSelected(){
        AscendNode gone=node(selected); if (gone==null) return;
        List<AscendNode> kept=new ArrayList<>();
        for (AscendNode n:nodes){
            if (n.id().equals(gone.id())) continue;
            List<String> reqs=new ArrayList<>();
            for (String r:n.requires()){ if (!r.equals(gone.id())){ reqs.add(r); continue; }
                for (String up:gone.requires()) if (!up.equals(n.id())&&!reqs.contains(up)) reqs.add(up); }
            kept.add(new AscendNode(n.id(),reqs,n.cost(),n.name(),n.description(),n.icon(),n.grants(),n.command(),n.ring(),n.angle()));
        }
        nodes.clear(); nodes.addAll(kept); selected=null; inspector.clear();
    }

    /** Toggle {@code targetId} as a requirement of the selected node, reversing an existing link the other way. */
    private void toggleStrand(String targetId){
        AscendNode target=node(targetId), chosen=node(selected);
        if (target==null||chosen==null||target.id().equals(chosen.id())) return;
        if (chosen.requires().contains(target.id())) { replaceRequires(chosen,without(chosen.requires(),target.id())); AscendSounds.deallocate(); }
        else if (target.requires().contains(chosen.id())) { replaceAt(target,replaceRequiresOf(target,without(target.requires(),chosen.id()))); replaceRequires(chosen,with(chosen.requires(),target.id())); AscendSounds.click(); }
        else { replaceRequires(chosen,with(chosen.requires(),target.id())); AscendSounds.allocate(); }
    }
    /**
     * with ignores ids already present; without removes only the first match; both return new
     * lists and leave the input untouched.
     */
    private static List<String> with(List<String> requires, String id){ List<String> out=new ArrayList<>(requires); if (!out.contains(id)) out.add(id); return out; }
    private static List<String> without(List<String> requires, String id){ List<String> out=new ArrayList<>(requires); out.remove(id); return out; }
    private static AscendNode replaceRequiresOf(AscendNode node, List<String> requires){
        return new AscendNode(node.id(),requires,node.cost(),node.name(),node.description(),node.icon(),node.grants(),node.command(),node.ring(),node.angle());
    }
    private void replaceRequires(AscendNode node, List<String> requires){ replaceAt(node,replaceRequiresOf(node,requires)); }
    /** Swap one node for its replacement without touching the selection. */
    private void replaceAt(AscendNode node, AscendNode replacement){
        for (int i=0;i<nodes.size();i++) if (nodes.get(i).id().equals(node.id())){ nodes.set(i,replacement); break; }
        rebuildInspector();
    }

    /**
     * Appends a blank grant, with no attribute, amount 0 and flat mode, for the user to fill in
     * through the inspector.
     */
    private void addGrant(){ replaceNode(n->{ List<Grant> grants=new ArrayList<>(n.grants()); grants.add(new Grant(null,0D,false)); return new AscendNode(n.id(),n.requires(),n.cost(),n.name(),n.description(),n.icon(),grants,n.command(),n.ring(),n.angle()); }); }
    private void removeGrant(int index){ replaceNode(n->{ List<Grant> grants=new ArrayList<>(n.grants()); if (index>=0&&index<grants.size()) grants.remove(index); return new AscendNode(n.id(),n.requires(),n.cost(),n.name(),n.description(),n.icon(),grants,n.command(),n.ring(),n.angle()); }); }
    private void replaceGrant(int index, UnaryOperator<Grant> change){ replaceNode(n->{ List<Grant> grants=new ArrayList<>(n.grants()); if (index>=0&&index<grants.size()) grants.set(index,change.apply(grants.get(index))); return new AscendNode(n.id(),n.requires(),n.cost(),n.name(),n.description(),n.icon(),grants,n.command(),n.ring(),n.angle()); }); }

    /**
     * layout runs again every frame, so the regions follow the window size without relying on
     * init.
     */
    @Override public void render(@NotNull GuiGraphics g, int mouseX, int mouseY, float partialTick){
        renderBackground(g,mouseX,mouseY,partialTick); layout();
        Rect title=new Rect(MARGIN,MARGIN,width-MARGIN*2,17);
        int textY=PanelRenderer.titleBar(g,title.x(),title.y(),title.w(),title.h());
        PanelRenderer.textLeft(g,font,this.title.getString(),title.x()+13,textY,Theme.TEXT_HEADER);
        PanelRenderer.textRight(g,font,Component.translatable("screen.ascend.editor.ascension.count",nodes.size()).getString(),title.right()-13,textY,Theme.TEXT_MUTED);
        // Web panel width, recomputed to leave room for the inspector plus a 4 px gap when the
        // panel is shown.
        int top=MARGIN+21, contentW=width-MARGIN*2-(panel.w()<=0?0:panel.w()+4);
        PanelRenderer.panel(g,MARGIN,top,contentW,view.h()+VIEW_PAD*2); renderWeb(g,mouseX,mouseY);
        if (panel.w()>0) {
            AscendNode chosen=node(selected);
            if (chosen==null) { PanelRenderer.plainPanel(g,panel.x(),panel.y(),panel.w(),panel.h()); PanelRenderer.textCentered(g,font,Component.translatable("screen.ascend.editor.ascension.no_selection").getString(),panel.x()+panel.w()/2,panel.y()+12,Theme.TEXT_MUTED); }
            else renderInspector(g,chosen,mouseX,mouseY);
        }
        renderFooter(g,mouseX,mouseY);
        if (dialog!=null) dialog.render(g,font,mouseX,mouseY);
        controls.tooltip(g,font,mouseX,mouseY,width,height);
    }

    private void renderWeb(GuiGraphics g, int mouseX, int mouseY){
        // An AscendTree built over the current list supplies the ring count and the requirement
        // edges.
        nodeBounds.clear(); AscendTree tree=new AscendTree(nodes); int size=nodeSize();
        for (AscendNode node:nodes) nodeBounds.put(node.id(),new Rect(nodeX(node)-size/2,nodeY(node)-size/2,size,size));
        UiScissor.enable(g,view.x(),view.y(),view.right(),view.bottom());
        // At least three rings are drawn, or one more than the tree's radius if that is larger.
        for (int ring=1;ring<=Math.max(3,tree.radius()+1);ring++) ring(g,Math.round(ring*RING*zoom));
        // Only requirement links are drawn.
        for (AscendNode[] edge:tree.edges()){
            // A line is lit when either end is the selected node; edges whose node has no box are
            // skipped.
            Rect from=nodeBounds.get(edge[0].id()), to=nodeBounds.get(edge[1].id()); if (from!=null&&to!=null)
                strand(g,from.x()+from.w()/2,from.y()+from.h()/2,to.x()+to.w()/2,to.y()+to.h()/2,edge[0].id().equals(selected)||edge[1].id().equals(selected));
        }
        for (AscendNode node:nodes) node(g,node,nodeBounds.get(node.id()),mouseX,mouseY);
        UiScissor.disable(g);
    }
    /**
     * Draws a dotted circle of 2r points clamped to 64..720, so r = 86 gives 172 points; each
     * point is tested against the view as well as the scissor.
     */
    private void ring(GuiGraphics g, int r){
        if (r<=0) return; int cx=centerX(), cy=centerY(); int steps=Math.max(64,Math.min(720,r*2));
        for (int i=0;i<steps;i++){ double a=Math.PI*2D*i/steps; int x=cx+(int)Math.round(Math.cos(a)*r), y=cy+(int)Math.round(Math.sin(a)*r);
            if (x>=view.x()&&x<view.right()&&y>=view.y()&&y<view.bottom()) g.fill(x,y,x+1,y+1,Theme.BORDER_LIGHT); }
    }
    /**
     * Steps along the longer axis one pixel at a time: dx = 10, dy = 4 gives 10 steps and 11
     * pixels, with y moving by 4*i/10 using integer division.
     */
    private void strand(GuiGraphics g, int ax, int ay, int bx, int by, boolean lit){
        int color=lit ? Theme.ACCENT_HIGHLIGHT : Theme.MARKER_DIM, dx=bx-ax, dy=by-ay, steps=Math.max(Math.abs(dx),Math.abs(dy));
        if (steps<=0) return; for (int i=0;i<=steps;i++) g.fill(ax+dx*i/steps,ay+dy*i/steps,ax+dx*i/steps+1,ay+dy*i/steps+1,color);
    }
    /**
     * Border priority is selected, then hovered, then root, then plain; hover also requires the
     * pointer to be inside the view so boxes scrolled past the edge never light up.
     */
    private void node(GuiGraphics g, AscendNode node, Rect r, int mouseX, int mouseY){
        if (r == null) return; boolean chosen=node.id().equals(selected),
                hovered=r.contains(mouseX,mouseY)&&view.contains(mouseX,mouseY);
        int border=chosen ? Theme.ACCENT_HIGHLIGHT:hovered?Theme.MARKER:node.isRoot()?Theme.ACCENT_GOOD:Theme.BORDER_LIGHT;
        g.fill(r.x(),r.y(),r.right(),r.bottom(),chosen ? Theme.TAB_ACTIVE:Theme.BUTTON_BG);
        PanelRenderer.outline(g,r.x(),r.y(),r.w(),r.h(),border); PanelRenderer.corners(g,r.x(),r.y(),r.w(),r.h(),border,4);
        WebLayout.contents(g,r,0F,()->Icons.item(g,node.iconItem(),5,5));
        WebLayout.contents(g,r,NODE_OVERLAY_Z,()->PanelRenderer.textLeft(g,font,String.valueOf(node.cost()),2,1,Theme.TEXT_VALUE));
        // Below zoom 0.6 only the box, icon and cost are drawn; labels would overlap.
        if (zoom<0.6F) return;
        String label=node.title().getString(); if (label.isEmpty()) label=node.id();
        // Labels are clipped to the ring spacing minus 8, e.g. 78 px at zoom 1, and centred under
        // the box.
        int labelW=Math.round(RING*zoom)-8,width=Math.min(font.width(label),labelW);
        PanelRenderer.textLeftClipped(g,font,label,r.x()+r.w()/2-width/2,r.bottom()+2,labelW,chosen ? Theme.TEXT_HEADER:Theme.TEXT_MUTED);
    }

    /**
     * Row order: eight fixed fields, then a field and remove button for each requirement, an
     * add-requirement button, four rows for each grant, an add-grant button, and node removal
     * last.
     */
    private void rebuildInspector(){
        inspector.clear(); AscendNode node=node(selected); if (node==null) return;
        inspector.add(new InspectorRow(Field.ID,"screen.ascend.editor.field.id",-1));
        inspector.add(new InspectorRow(Field.NAME,"screen.ascend.editor.field.name",-1));
        inspector.add(new InspectorRow(Field.DESCRIPTION,"screen.ascend.editor.field.description",-1));
        inspector.add(new InspectorRow(Field.ICON,"screen.ascend.editor.field.icon",-1));
        inspector.add(new InspectorRow(Field.COST,"screen.ascend.editor.field.cost",-1));
        inspector.add(new InspectorRow(Field.RING,"screen.ascend.editor.field.ring",-1));
        inspector.add(new InspectorRow(Field.ANGLE,"screen.ascend.editor.field.angle",-1));
        inspector.add(new InspectorRow(Field.COMMAND,"screen.ascend.editor.field.command",-1));
        for (int i=0;i<node.requires().size();i++){ inspector.add(new InspectorRow(Field.REQUIRE,"screen.ascend.editor.field.requires",i)); inspector.add(new InspectorRow(Field.REQUIRE_DELETE,"screen.ascend.editor.remove_requirement",i)); }
        inspector.add(new InspectorRow(Field.REQUIRE_ADD,"screen.ascend.editor.add_requirement",-1));
        for (int i=0;i<node.grants().size();i++){
            inspector.add(new InspectorRow(Field.GRANT_ATTRIBUTE,"screen.ascend.editor.field.grant",i));
            inspector.add(new InspectorRow(Field.GRANT_AMOUNT,"screen.ascend.editor.field.amount",i));
            inspector.add(new InspectorRow(Field.GRANT_PERCENT,"screen.ascend.editor.field.percent",i));
            inspector.add(new InspectorRow(Field.GRANT_DELETE,"screen.ascend.editor.remove_grant",i)); }
        inspector.add(new InspectorRow(Field.GRANT_ADD,"screen.ascend.editor.add_grant",-1));
        inspector.add(new InspectorRow(Field.NODE_DELETE,"screen.ascend.editor.remove_node",-1));
    }
    /**
     * Rebuilds a missing row list on demand, then refills inspectorBounds in row order so click
     * indexes and editingRow line up with the rows drawn.
     */
    private void renderInspector(GuiGraphics g, AscendNode node, int mouseX, int mouseY){
        if (inspector.isEmpty()) rebuildInspector(); inspectorBounds.clear();
        PanelRenderer.plainPanel(g,panel.x(),panel.y(),panel.w(),panel.h());
        int x=panel.x()+5, w=panel.w()-10, y=panel.y()+5;
        PanelRenderer.textLeftClipped(g,font,node.title().getString()+"  ["+node.id()+"]",x,y,w,Theme.TEXT_HEADER);
        y+=PanelRenderer.glyphHeight()+4;
        // The scrolling area starts just below the header line and fills the rest of the panel.
        panelScroll.setBounds(new Rect(panel.x(),y,panel.w(),Math.max(0,panel.bottom()-y)));
        panelScroll.setContentHeight(inspectorHeight());
        int rowW=panelScroll.contentWidth()-10, offset=0;
        panelScroll.begin(g);
        for (InspectorRow row:inspector){
            int rowY=panelScroll.y(offset);
            if (isButton(row)){
                Rect button=new Rect(x,rowY,rowW,FIELD_H); inspectorBounds.add(button);
                boolean hovered=button.contains(mouseX,mouseY)&&panelScroll.contains(mouseX,mouseY);
                // The percent toggle is a button whose label shows the current true/false value.
                String label=row.field()==Field.GRANT_PERCENT?Component.translatable(row.label()).getString()+": "+read(node,row):Component.translatable(row.label()).getString();
                if (row.field()==Field.NODE_DELETE||row.field()==Field.GRANT_DELETE||row.field()==Field.REQUIRE_DELETE) PanelRenderer.dangerButton(g,font,button.x(),button.y(),button.w(),button.h(),label,hovered);
                else PanelRenderer.button(g,font,button.x(),button.y(),button.w(),button.h(),label,hovered,true);
                offset+=FIELD_H+ROW_GAP; continue;
            }
            PanelRenderer.textLeftClipped(g,font,Component.translatable(row.label()).getString(),x,rowY,rowW,Theme.TEXT_SECONDARY);
            Rect box=new Rect(x,panelScroll.y(offset+PanelRenderer.glyphHeight()+1),rowW,FIELD_H); inspectorBounds.add(box);
            int index=inspectorBounds.size()-1;
            // The row being edited draws the shared TextInput in place of its stored value.
            if (editingRow==index){
                input.setBounds(box);
                input.render(g,font,"",true);
            } else {
                g.fill(box.x(),box.y(),box.right(),box.bottom(),Theme.PANEL_INNER);
                PanelRenderer.outline(g,box.x(),box.y(),box.w(),box.h(),box.contains(mouseX,mouseY)&&panelScroll.contains(mouseX,mouseY)?Theme.MARKER_DIM:Theme.BORDER);
                String text=read(node,row);
                PanelRenderer.textLeftClipped(g,font,text,box.x()+3,box.y()+(box.h()-PanelRenderer.glyphHeight())/2,box.w()-6,colorFor(row,text));
            }
            // These offsets must match inspectorHeight, or the scroll range and the drawn rows
            // would differ.
            offset+=PanelRenderer.glyphHeight()+1+FIELD_H+ROW_GAP;
        }
        panelScroll.end(g); panelScroll.renderScrollbar(g);
    }
    private static boolean isButton(InspectorRow row){ return switch(row.field()){ case REQUIRE_DELETE,REQUIRE_ADD,GRANT_PERCENT,GRANT_DELETE,GRANT_ADD,NODE_DELETE->true; default->false; }; }
    /**
     * Total content height using the same per-row heights as renderInspector: 15 px per button,
     * glyph height plus 16 per text row.
     */
    private int inspectorHeight(){ int h=0; for (InspectorRow row:inspector) h+=isButton(row)?FIELD_H+ROW_GAP:PanelRenderer.glyphHeight()+1+FIELD_H+ROW_GAP; return h; }
    /**
     * Text shown for each row; the angle uses Locale.ROOT so the decimal separator is always a
     * dot, which parseDouble reads back; buttons other than percent show "".
     */
    private String read(AscendNode node, InspectorRow row){ return switch(row.field()){ case ID->node.id(); case COST->String.valueOf(node.cost()); case NAME->node.title().getString(); case DESCRIPTION->node.summary().getString(); case ICON->string(node.icon()); case RING->String.valueOf(node.ring()); case ANGLE->String.format(Locale.ROOT,"%.1f",node.angle()); case COMMAND->node.command(); case REQUIRE->node.requires().get(row.index()); case GRANT_ATTRIBUTE->string(node.grants().get(row.index()).attributeId()); case GRANT_AMOUNT->String.format(Locale.ROOT,"%s",node.grants().get(row.index()).amount()); case GRANT_PERCENT->String.valueOf(node.grants().get(row.index()).percent()); default->""; }; }
    /**
     * Grant attributes the registry cannot find and requirement ids no node has get the bad
     * accent; an empty command is muted.
     */
    private int colorFor(InspectorRow row, String text){
        if (row.field()==Field.GRANT_ATTRIBUTE){ ResourceLocation id=ResourceLocation.tryParse(text); Attribute at=id==null?null:BuiltInRegistries.ATTRIBUTE.get(id); return at==null?Theme.ACCENT_BAD:Theme.TEXT_VALUE; }
        if (row.field()==Field.REQUIRE) return node(text)==null?Theme.ACCENT_BAD:Theme.TEXT_VALUE;
        if (row.field()==Field.COMMAND) return text.isEmpty()?Theme.TEXT_MUTED:Theme.ACCENT_HIGHLIGHT;
        return Theme.TEXT_VALUE;
    }
    /**
     * Numeric fields ignore text that does not parse and keep the old value; icon and attribute
     * text that tryParse rejects becomes null; angles go through WebLayout.wrap; requirement ids
     * are trimmed.
     */
    private void write(InspectorRow row, String text){ switch(row.field()){
        case ID -> renameSelected(text);
        case COST -> parseInt(text).ifPresent(value->replaceNode(n->new AscendNode(n.id(),n.requires(),value,n.name(),n.description(),n.icon(),n.grants(),n.command(),n.ring(),n.angle())));
        case NAME -> replaceNode(n->new AscendNode(n.id(),n.requires(),n.cost(),text,n.description(),n.icon(),n.grants(),n.command(),n.ring(),n.angle()));
        case DESCRIPTION -> replaceNode(n->new AscendNode(n.id(),n.requires(),n.cost(),n.name(),text,n.icon(),n.grants(),n.command(),n.ring(),n.angle()));
        case ICON -> replaceNode(n->new AscendNode(n.id(),n.requires(),n.cost(),n.name(),n.description(),ResourceLocation.tryParse(text),n.grants(),n.command(),n.ring(),n.angle()));
        case RING -> parseInt(text).ifPresent(value->replaceNode(n->n.withPosition(value,n.angle())));
        case ANGLE -> parseDouble(text).ifPresent(value->replaceNode(n->n.withPosition(n.ring(),WebLayout.wrap((float)value))));
        case COMMAND -> replaceNode(n->new AscendNode(n.id(),n.requires(),n.cost(),n.name(),n.description(),n.icon(),n.grants(),text,n.ring(),n.angle()));
        case REQUIRE -> replaceNode(n->{ List<String> reqs=new ArrayList<>(n.requires()); if (row.index()>=0&&row.index()<reqs.size()) reqs.set(row.index(),text.trim()); return replaceRequiresOf(n,reqs); });
        case GRANT_ATTRIBUTE -> replaceGrant(row.index(),grant->new Grant(ResourceLocation.tryParse(text),grant.amount(),grant.percent()));
        case GRANT_AMOUNT -> parseDouble(text).ifPresent(value->replaceGrant(row.index(),grant->new Grant(grant.attributeId(),value,grant.percent())));
        default->{}
    }}

    /**
     * Buttons are placed right to left from the footer's right edge; each helper call returns the
     * next right edge.
     */
    private void renderFooter(GuiGraphics g, int mouseX, int mouseY){
        Rect bottom=new Rect(MARGIN,height-MARGIN-BOTTOM_H,width-MARGIN*2,BOTTOM_H);
        PanelRenderer.panel(g,bottom.x(),bottom.y(),bottom.w(),bottom.h());
        int h=13,y=bottom.y()+(bottom.h()-h)/2,right=bottom.right()-BUTTON_GAP;
        right=button(g,mouseX,mouseY,right,y,h,"screen.ascend.back",r->backRect=r);
        right=button(g,mouseX,mouseY,right,y,h,"screen.ascend.categories.save",r->saveRect=r);
        right=button(g,mouseX,mouseY,right,y,h,"screen.ascend.editor.ascension.add",r->addRect=r);
        String undoLabel=Component.translatable("screen.ascend.editor.undo").getString();
        int undoW=font.width(undoLabel)+BUTTON_PAD_X*2;
        undoRect=new Rect(right-undoW,y,undoW,h);
        // The undo button is drawn disabled when the stack has nothing to undo.
        PanelRenderer.button(g,font,undoRect.x(),undoRect.y(),undoRect.w(),undoRect.h(),undoLabel,undoRect.contains(mouseX,mouseY),undo.canUndo());
        right=undoRect.x()-BUTTON_GAP;
        String label=Component.translatable("screen.ascend.editor.ascension.defaults").getString();
        int w=font.width(label)+BUTTON_PAD_X*2; defaultsRect=new Rect(right-w,y,w,h);
        PanelRenderer.dangerButton(g,font,defaultsRect.x(),defaultsRect.y(),defaultsRect.w(),defaultsRect.h(),label,defaultsRect.contains(mouseX,mouseY));
        controls.render(g,font,bottom.x()+CONTROLS_HINT_LEFT_PAD,bottom.y(),bottom.h(),mouseX,mouseY);
    }
    /**
     * Width is the label plus 7 px padding each side; the rect is handed to the consumer so the
     * click handlers can test it next frame.
     */
    private int button(GuiGraphics g,int mouseX,int mouseY,int right,int y,int h,String key,Consumer<Rect> rect){
        String label=Component.translatable(key).getString();
        int w=font.width(label)+BUTTON_PAD_X*2;
        Rect r=new Rect(right-w,y,w,h); rect.accept(r); PanelRenderer.button(g,font,r.x(),r.y(),r.w(),r.h(),label,r.contains(mouseX,mouseY),true);
        return r.x()-BUTTON_GAP;
    }
    /**
     * Serialises the current tree into a new CompoundTag, sends it to the server and closes the
     * screen.
     */
    private void save(){ AscendNetwork.toServer(new C2SSaveAscendTreePacket(AscendTreeDefinitions.write(new CompoundTag(),new AscendTree(nodes)))); AscendSounds.confirm(); onClose(); }
    /**
     * Sends the default definitions instead of the edited list, so all edits are replaced.
     */
    private void restoreDefaults(){ AscendNetwork.toServer(new C2SSaveAscendTreePacket(AscendTreeDefinitions.writeDefaults(new CompoundTag()))); AscendSounds.confirm(); onClose(); }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button){
        // While a dialog is open it takes every click, and it is dropped once finished.
        if (dialog!=null){ dialog.mouseClicked(mouseX,mouseY); if (dialog.isDone()) dialog=null; return true; }
        // Checked before undo.begin, so pressing undo does not open a bracket of its own.
        if (undoRect!=null&&undoRect.contains(mouseX,mouseY)){ commitEdit(); if (undo.undo()) AscendSounds.deallocate(); else AscendSounds.denied(); return true; }
        // Closed by undo.end in mouseReleased, so everything this press and its drag change falls
        // in one bracket.
        undo.begin();
        if (backRect!=null&&backRect.contains(mouseX,mouseY)){
            AscendSounds.click(); onClose(); return true;
        }
        if (saveRect!=null&&saveRect.contains(mouseX,mouseY)){
            commitEdit(); save(); return true;
        }
        if (addRect!=null&&addRect.contains(mouseX,mouseY)){
            commitEdit(); addNode(); AscendSounds.allocate(); return true;
        }
        if (defaultsRect!=null&&defaultsRect.contains(mouseX,mouseY)){
            AscendSounds.click(); dialog=new ConfirmDialog("screen.ascend.editor.ascension.confirm_defaults",this::restoreDefaults); return true;
        }
        // Panel clicks go to the scrollbar first, then to the rows; they never reach the web.
        if (panel.w()>0&&panel.contains(mouseX,mouseY)) { if (panelScroll.mouseClicked(mouseX,mouseY)) return true; return inspectorClick(mouseX,mouseY); }
        commitEdit();
        if (view.contains(mouseX,mouseY)){
            for (Map.Entry<String,Rect> entry:nodeBounds.entrySet()) if (entry.getValue().contains(mouseX,mouseY)){
                // Right-clicking another node while one is selected toggles a link instead of
                // changing the selection.
                if (button==1&&selected!=null&&!entry.getKey().equals(selected)) { toggleStrand(entry.getKey()); return true; }
                selected=entry.getKey(); dragging=entry.getKey(); dragged=false; dragStartX=mouseX; dragStartY=mouseY; panelScroll.reset(); rebuildInspector(); AscendSounds.click(); return true;
            }
            // A press on empty web starts panning and clears the selection.
            panning=true; selected=null; inspector.clear(); return true;
        }
        return super.mouseClicked(mouseX,mouseY,button);
    }
    /**
     * Clicks in the panel outside the scroll area only commit a pending edit.
     */
    private boolean inspectorClick(double mouseX, double mouseY){
        if (!panelScroll.contains(mouseX,mouseY)){
            commitEdit();
            return true;
        }
        // Bounded by both lists, since the rows may have been rebuilt since the bounds were last
        // drawn.
        for (int i=0;i<inspectorBounds.size()&&i<inspector.size();i++) if (inspectorBounds.get(i).contains(mouseX,mouseY)){ InspectorRow row=inspector.get(i); commitEdit(); switch(row.field()){
            case REQUIRE_DELETE -> { int index=row.index(); replaceNode(n->{ List<String> reqs=new ArrayList<>(n.requires()); if (index>=0&&index<reqs.size()) reqs.remove(index); return replaceRequiresOf(n,reqs); }); AscendSounds.deallocate(); }
            case REQUIRE_ADD -> { replaceNode(n->replaceRequiresOf(n,with(n.requires(),""))); AscendSounds.allocate(); }
            case GRANT_PERCENT -> { replaceGrant(row.index(),grant->new Grant(grant.attributeId(),grant.amount(),!grant.percent())); AscendSounds.click(); }
            case GRANT_DELETE -> { removeGrant(row.index()); AscendSounds.deallocate(); }
            case GRANT_ADD -> { addGrant(); AscendSounds.allocate(); }
            case NODE_DELETE -> { deleteSelected(); AscendSounds.deallocate(); }
            // Text rows open the shared input seeded with the current value; input.mouseClicked
            // then places the caret under the pointer.
            default -> { AscendNode node=node(selected); if (node==null) return true; editingRow=i; input.setText(read(node,row)); input.setFocused(true); input.setBounds(inspectorBounds.get(i)); input.mouseClicked(mouseX,mouseY,font); AscendSounds.click(); }
        } return true; }
        commitEdit(); return true;
    }
    /**
     * Writes only when the trimmed text differs from the stored value, so opening and leaving a
     * field unchanged does not rewrite the node; the editor is always closed afterwards.
     */
    private void commitEdit(){ if (editingRow>=0&&editingRow<inspector.size()){ InspectorRow row=inspector.get(editingRow); String text=input.text().trim(); AscendNode node=node(selected); if (node==null||!text.equals(read(node,row))) write(row,text); editingRow=-1; input.setFocused(false); input.clear(); } else editingRow=-1; }
    /**
     * A scrollbar drag wins, then a node drag, then panning.
     */
    @Override public boolean mouseDragged(double mouseX,double mouseY,int button,double dragX,double dragY){
        if (panelScroll.mouseDragged(mouseY)) return true;
        if (dragging!=null){
            if (!dragged&&Math.abs(mouseX-dragStartX)<DRAG_SLOP&&Math.abs(mouseY-dragStartY)<DRAG_SLOP) return true;
            dragged=true;
            AscendNode node=node(dragging);
            // Each drag event re-places the node under the cursor, snapping to the nearest ring.
            if (node!=null) replaceAt(node,positionAt(node,mouseX,mouseY));
            return true;
        }
        // The pan moves against the drag, so the web follows the pointer.
        if (panning) {panX-=(float)dragX; panY-=(float)dragY; return true;}
        return super.mouseDragged(mouseX,mouseY,button,dragX,dragY);
    }
    /**
     * Ends every kind of press and closes the undo bracket from mouseClicked.
     */
    @Override public boolean mouseReleased(double mouseX,double mouseY,int button){
        panelScroll.mouseReleased();
        if (dragging!=null&&dragged) AscendSounds.click();
        dragging=null; dragged=false;
        panning=false;
        undo.end();
        return super.mouseReleased(mouseX,mouseY,button);
    }
    /**
     * Scaling the pan by the zoom ratio keeps the point at the view centre in place: zoom 1 to 1.1
     * turns panX 100 into 110.
     */
    @Override public boolean mouseScrolled(double mouseX,double mouseY,double scrollX,double scrollY){
        if (panelScroll.mouseScrolled(mouseX,mouseY,scrollY)) return true;
        if (!view.contains(mouseX,mouseY)) {
            return super.mouseScrolled(mouseX,mouseY,scrollX,scrollY);
        }
        float previous=zoom; zoom=Math.max(MIN_ZOOM,Math.min(MAX_ZOOM,zoom+(float)scrollY*ZOOM_STEP));
        if (previous>0F){ float scale=zoom/previous; panX*=scale; panY*=scale; }
        return true;
    }
    /**
     * Characters reach the input only while a row is being edited.
     */
    @Override public boolean charTyped(char typed, int modifiers){ if (editingRow>=0&&input.charTyped(typed)) return true; return super.charTyped(typed,modifiers); }
    /**
     * Each key press forms its own undo bracket; finally closes it even when the handler returns
     * early or throws.
     */
    @Override public boolean keyPressed(int key, int scanCode, int modifiers){
        undo.begin();
        try {
            return keyPressedInner(key,scanCode,modifiers);
        } finally {
            undo.end();
        }
    }
    private boolean keyPressedInner(int key, int scanCode, int modifiers){
        // Paste goes to the open field and does nothing otherwise.
        if (Screen.isPaste(key)&&editingRow>=0){
            input.paste(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (editingRow>=0){
            // Escape commits the edit too, just like submitting, rather than discarding it.
            if (input.submitted(key)||key==InputConstants.KEY_ESCAPE){
                commitEdit();
                return true;
            }
            if (input.keyPressed(key)) return true;
        }
        // Space restores pan 0 and zoom 1; while editing, the input gets the key first.
        if (key==InputConstants.KEY_SPACE){
            panX=0F; panY=0F; zoom=1F;
            return true;
        }
        // Escape with a selection only clears it; without one the key goes to Screen's handling.
        if (key==InputConstants.KEY_ESCAPE&&selected!=null) { selected=null; inspector.clear(); return true; }
        return super.keyPressed(key,scanCode,modifiers);
    }
    /**
     * Commits a pending edit and returns to the editor menu; nothing is sent to the server here.
     */
    @Override public void onClose(){ commitEdit(); EditorMenuScreen.open(); }
    @Override public boolean isPauseScreen(){ return false; }
    /**
     * Unparsable text yields an empty result, which callers treat as no change.
     */
    private static OptionalInt parseInt(String text){ try { return OptionalInt.of(Integer.parseInt(text)); } catch (NumberFormatException ignored){ return OptionalInt.empty(); } }
    private static OptionalDouble parseDouble(String text){ try { return OptionalDouble.of(Double.parseDouble(text)); } catch (NumberFormatException ignored){ return OptionalDouble.empty(); } }
    /**
     * A missing ResourceLocation reads as an empty string.
     */
    private static String string(ResourceLocation id){ return id==null?"":id.toString(); }
}
